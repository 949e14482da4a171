/*
 * Starts a StandInNvr from a temporary JSON device file whose DefenseConfig setting holds the
 * ZONES XML. It saves a device list that points the app at that server, launches the app until
 * MainViewActivity is up, then opens DevDefenseCfgAct through the same ARouter path and request
 * code the main screen uses. The first test checks the rows built from the zones and that a switch
 * tap rewrites the server's file. The second checks the offline text and parses and rebuilds ZONES
 * through DefenseConfig and ServerBase. stopNvr clears DeviceManager's cache and stops the server
 * after each test.
 */
package com.beldevo.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.DefenseConfig;
import unnamed.DeviceManager;
import unnamed.ServerBase;

/** A device's arming settings, opened as the live view's protect-settings gear opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h600dp-land")
public class DevDefenseCfgActTest {
    /**
     * DOOR and HALL are the ids of the two zones. ZONES writes them inside braces, and the page
     * and DefenseConfig report them without the braces, as the assertions on the rows and on
     * defenseItems check.
     */
    private static final String DOOR = "1B4E28BA-2FA1-11D2-883F-0016D3CCA427";
    private static final String HALL = "6F9619FF-8B86-D011-B42D-00C04FC964FF";
    /**
     * The first item, a chl node, carries two attributes and the second, a sensor, carries one. A
     * title row per item plus a row per attribute gives the five rows: chl, buzzer, alarmOut,
     * sensor, push.
     */
    private static final String ZONES = "<defenseSwitch>true</defenseSwitch><remoteSwitch>false</remoteSwitch>"
            + "<sensorSwitch>false</sensorSwitch><inputSourceSensor>{}</inputSourceSensor><defenseSwitchParam type=\"list\">"
            + "<item id=\"{" + DOOR + "}\"><nodeType type=\"nodeType\">chl</nodeType><defenseAttrs type=\"list\">"
            + "<item>buzzer</item><item>alarmOut</item></defenseAttrs></item>"
            + "<item id=\"{" + HALL + "}\"><nodeType type=\"nodeType\">sensor</nodeType><defenseAttrs type=\"list\">"
            + "<item>push</item></defenseAttrs></item></defenseSwitchParam>";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNvr nvr;
    private File deviceFile;

    @After
    public void stopNvr() {
        DeviceManager.INSTANCE.clearCache();
        if (nvr != null) {
            nvr.stop();
        }
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds). Each round idles the main looper so
     * callbacks posted from network threads reach the views, and the final assertion fails the
     * test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A connected device with the zones, and the main screen of the app. */
    private MainViewActivity startAppWithDevice() throws Exception {
        deviceFile = new File(Files.createTempDirectory("stubs").toFile(), "office.json");
        // The setting must be a JSON string. Escaping the quotes of ZONES and parsing that as a
        // JSON literal gives a primitive whose toString writes the escaped, quoted string into the
        // file.
        Files.writeString(deviceFile.toPath(), "{\"port\":0,\"name\":\"Office\",\"user\":\"admin\",\"password\":\"secret\","
                + "\"version\":\"5.1.2\",\"channels\":[{\"name\":\"Door\"}],\"settings\":{\"DefenseConfig\":"
                + JsonParser.parseString("\"" + ZONES.replace("\"", "\\\"") + "\"") + "}}");
        nvr = StandInNvr.start(deviceFile);
        // The app reads its saved devices from device_data.json in its files directory; the entry
        // points at loopback on the port the started server reports.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"Office\",\"address\":\"127.0.0.1\","
                + "\"port\":" + nvr.port() + ",\"user\":\"admin\",\"password\":\"secret\"}]");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Walks the chain of started activities from the launcher entry, building each one and
        // idling two seconds of looper time so delayed starts fire. It stops only once the built
        // activity is a MainViewActivity.
        while (!(activity instanceof MainViewActivity)) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The settings page needs the device logged in, so this waits until the first saved device
        // is active.
        await(() -> DeviceManager.INSTANCE.getDeviceList().get(0).isActive());
        return (MainViewActivity) activity;
    }

    /** The page the gear opens for the device at address. */
    private DevDefenseCfgAct openSettings(MainViewActivity main, String address) {
        // navigation with request code 1 only records a start for result on main; the recorded
        // intent is then built into the real activity by Robolectric.
        ARouter.getInstance().build("/home/DevDefenseCfgAct").withBoolean("skipInterceptor", true)
                .withString("DefenseDetailItemDevId", address).navigation(main, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(DevDefenseCfgAct.class, started.intent).setup().get();
    }

    /**
     * getChildAt indexes laid-out child views. Here that matches the adapter positions, because
     * the list is read from the top.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvDefenseItemTitle)).getText().toString();
    }

    @Test
    public void theZonesAreListedAndASwitchTurnedOffIsWrittenToTheDevice() throws Exception {
        DevDefenseCfgAct page = openSettings(startAppWithDevice(), "127.0.0.1");
        RecyclerView list = page.findViewById(R.id.rvDefenseZones);
        // Five rows: chl, buzzer, alarmOut, sensor, push.
        await(() -> list.getChildCount() == 5);
        assertEquals("chl", title(list, 0));
        assertEquals(DOOR, ((TextView) list.getChildAt(0).findViewById(R.id.tvDefenseItemText)).getText().toString());
        assertEquals("alarmOut", title(list, 2));
        assertTrue(((Switch) list.getChildAt(2).findViewById(R.id.swDefenseItem)).isChecked());
        assertEquals("sensor", title(list, 3));

        // Tapping the alarmOut row turns its switch off. The page writes the whole config back, so
        // the server's file must equal ZONES with only that one item removed.
        list.getChildAt(2).performClick();
        await(() -> "Saved on the device".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps what the app sent in its device file, so rereading the file shows the
        // written config.
        String stored = JsonParser.parseString(Files.readString(deviceFile.toPath())).getAsJsonObject()
                .getAsJsonObject("settings").get("DefenseConfig").getAsString();
        assertEquals(ZONES.replace("<item>alarmOut</item>", ""), stored);
        assertTrue(((TextView) page.findViewById(R.id.tvDefenseEmpty)).getVisibility() != TextView.VISIBLE);
        assertEquals(false, ((Switch) list.getChildAt(2).findViewById(R.id.swDefenseItem)).isChecked());
    }

    @Test
    public void aDeviceNotConnectedShowsSoAndTheSettingsReadBackAsWritten() throws Exception {
        MainViewActivity main = startAppWithDevice();
        // "Shop" is no connected device's address, so the page shows the offline text instead of
        // zones.
        DevDefenseCfgAct page = openSettings(main, "Shop");
        assertEquals(app.getString(R.string.defense_offline), ((TextView) page.findViewById(R.id.tvDefenseEmpty)).getText().toString());

        // Wrapped in a success config element, ZONES parses to two items, and the "{}" of
        // inputSourceSensor reads back as "". Building it again yields ZONES exactly, while a
        // failed status makes parse return null.
        DefenseConfig config = DefenseConfig.parse("<config status=\"success\">" + ZONES + "</config>");
        assertNotNull(config);
        assertTrue(config.defenseSwitch);
        assertEquals("", config.inputSourceSensor);
        assertEquals(2, config.defenseItems.size());
        assertEquals(HALL, config.defenseItems.get(1).id);
        assertEquals(ZONES, new ServerBase().buildDefenseXml(config));
        assertNull(DefenseConfig.parse("<config status=\"failed\" errorCode=\"404\"></config>"));
    }
}
