/*
 * Starts StandInNvr devices on local ports, writes the saved device list the app reads at launch,
 * and follows the launcher's intent chain until MainViewActivity exists. Then it watches
 * DeviceManager's devices log in. nvr() writes each device's JSON and records it so stopNvrs can
 * stop it. entry() builds a saved-list entry pointing at that port. waitFor polls while advancing
 * the main looper's clock. Tests cover two devices with separate sessions and channels, a wrong
 * password, and a saved entry with no user.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Saved devices connect to stand-in NVRs from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DeviceConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every NVR started by a test, all stopped after it.
     */
    private final List<StandInNvr> nvrs = new ArrayList<>();

    @After
    public void stopNvrs() {
        // DeviceManager is a singleton, so its device list must be cleared between tests.
        DeviceManager.INSTANCE.clearCache();
        for (StandInNvr nvr : nvrs) {
            nvr.stop();
        }
    }

    private StandInNvr nvr(String name, String... channels) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String channel : channels) {
            // Joins channel objects with commas and none before the first, e.g. Door and Yard give
            // {...Door...},{...Yard...}.
            list.append(list.length() == 0 ? "" : ",").append("{\"name\":\"").append(channel).append("\",\"width\":320,\"height\":180,\"fps\":5}");
        }
        File data = Files.createTempDirectory("stubs").toFile();
        File file = new File(data, name + ".json");
        // Port 0 lets the device take its own port; the serial is SN- plus the name, and the
        // version is the one read back later.
        Files.writeString(file.toPath(), "{\"port\":0,\"name\":\"" + name + "\",\"serial\":\"SN-" + name + "\",\"user\":\"admin\","
                + "\"password\":\"secret\",\"version\":\"5.1.2\",\"channels\":[" + list + "]}");
        StandInNvr nvr = StandInNvr.start(file);
        nvrs.add(nvr);
        return nvr;
    }

    private static String entry(String name, StandInNvr nvr, String password) {
        return "{\"name\":\"" + name + "\",\"address\":\"127.0.0.1\",\"port\":" + nvr.port() + ",\"user\":\"admin\",\"password\":\"" + password + "\"}";
    }

    /** Saves the device list as the app does, then starts the app from its launcher to the main screen. */
    private void startApp(String... entries) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[" + String.join(",", entries) + "]");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each pass builds the activity the previous one started, at most three, and stops early
        // once an activity starts nothing.
        for (int step = 0; intent != null && step < 3; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The walk must end on the main screen, detected through MainViewActivity's static
        // instance.
        assertTrue(MainViewActivity.instance != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idleFor also moves the looper clock 50 ms, so delayed posts run; 100 rounds give
            // about 5 s of both real and looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void savedDevicesConnectWithTheirOwnSessionsAndReadTheirChannels() throws Exception {
        StandInNvr office = nvr("Office", "Door", "Yard");
        StandInNvr shop = nvr("Shop", "Till");
        startApp(entry("Office", office, "secret"), entry("Shop", shop, "secret"));

        List<DeviceInfo2> devices = DeviceManager.INSTANCE.getDeviceList();
        // Both saved entries load, in the saved order.
        assertEquals(2, devices.size());
        waitFor(() -> devices.get(0).isActive() && devices.get(1).isActive());
        DeviceInfo2 first = devices.get(0);
        DeviceInfo2 second = devices.get(1);
        assertEquals("Office", first.getDeviceName());
        assertEquals("Shop", second.getDeviceName());
        assertEquals("5.1.2", first.getSoftVersion());
        // Each device gets its own session object.
        assertNotSame(first.getSession(), second.getSession());

        // Channel counts arrive after login, so they get a separate wait.
        waitFor(() -> first.getTotalChannelCount() == 2 && second.getTotalChannelCount() == 1);
        assertEquals(Arrays.asList("Door", "Yard"), first.getSession().getNames2());
        // With one channel, getChannelName gives that channel's name.
        assertEquals("Till", second.getChannelName());
    }

    @Test
    public void aWrongPasswordLeavesTheDeviceOfflineWithALoginError() throws Exception {
        StandInNvr office = nvr("Office", "Door");
        startApp(entry("Office", office, "wrong"));

        DeviceInfo2 device = DeviceManager.INSTANCE.getDeviceList().get(0);
        // The test takes error type 2 as the sign of the refused login.
        waitFor(() -> device.getErrType() == 2);
        assertFalse(device.isActive());
    }

    @Test
    public void aSavedEntryWithoutAUserLeavesTheDevicesAfterIt() throws Exception {
        StandInNvr shop = nvr("Shop", "Till");
        // The first entry has no user or password; it is dropped while the entry after it still
        // loads.
        startApp("{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":1}", entry("Shop", shop, "secret"));

        List<DeviceInfo2> devices = DeviceManager.INSTANCE.getDeviceList();
        assertEquals(1, devices.size());
        assertEquals("Shop", devices.get(0).getServerName());
    }
}
