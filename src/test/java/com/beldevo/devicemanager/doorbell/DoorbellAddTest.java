package com.beldevo.devicemanager.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.BindResultEvent;
import unnamed.DeviceManager;
import unnamed.GlobalUnit;
import unnamed.PrefsReader;
import unnamed.RxBus;
import unnamed.WifiConfigManager;

/**
 * Adding a doorbell. The first step, scanning the doorbell's code on /home/LocalDeviceActivity, is
 * not in the build: the tests do what it does, make the scanned doorbell DeviceManager's current
 * device and open /door/AddDoorBellDeviceActivity through ARouter.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellAddTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<BindResultEvent> events = new ArrayList<>();

    @Before
    public void signIn() {
        System.setProperty("stubs.data", folder.getRoot().getPath());
        PrefsReader.putBoolean("isLogin", true);
        PrefsReader.put("userInfo", "{\"userId\":\"u1\"}");
        RxBus.getInstance().toObservable(BindResultEvent.class).subscribe(events::add);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        WifiConfigManager.getInstance().init();
        DeviceManager.INSTANCE.setCurrentDevice(null);
        System.clearProperty("stubs.data");
    }

    private void cloud(String json) throws Exception {
        Files.writeString(new File(folder.getRoot(), "device-cloud.json").toPath(), json);
    }

    private JsonObject cloudState() throws Exception {
        return JsonParser.parseString(Files.readString(new File(folder.getRoot(), "device-cloud.json").toPath())).getAsJsonObject();
    }

    /** What the code scan does: the doorbell becomes the current device and the add page opens. */
    private AddDoorBellDeviceActivity scan(String sn) {
        DoorbellDevice device = new DoorbellDevice();
        device.sn = sn;
        device.type = "E3110";
        device.wifiName = "Doorbell-" + sn;
        device.wifiPassword = "12345678";
        DeviceManager.INSTANCE.setCurrentDevice(device);
        ARouter.getInstance().build("/door/AddDoorBellDeviceActivity").navigation(app);
        return next(AddDoorBellDeviceActivity.class);
    }

    /** The screen the app started last, brought up. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDoorbellOnLineIsBoundByItsCode() throws Exception {
        cloud("{\"registered\":[\"DB1\"],\"accounts\":{\"u1\":\"Me\"}}");
        AddDoorBellDeviceActivity page = scan("DB1");
        assertEquals("DB1", page.tvSn.getText().toString());

        page.btnNext.performClick();
        waitFor(page::isFinishing);

        JsonObject binding = cloudState().getAsJsonObject("bindings").getAsJsonObject("DB1");
        assertEquals("u1", binding.get("userId").getAsString());
        assertEquals("DB1", GlobalUnit.lastOperation);
        assertEquals(1, events.size());
        assertEquals(65586, events.get(0).getType());
        assertTrue(events.get(0).isRefresh());
    }
}
