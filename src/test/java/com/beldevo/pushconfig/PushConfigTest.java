package com.beldevo.pushconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.devicemanager.doorbell.DoorBellPushActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.DeviceInfo2;
import unnamed.DeviceManager;

/**
 * Push settings from the app's start: the live view's menu entry opens the device list, a device
 * its settings, which the stand-in cloud platform keeps (stubs.data/push-config.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PushConfigTest {
    /** The event filter of a device pushing motion and device-abnormal events on every channel. */
    private static final String NVR_FILTER = "{\"sn\":\"127.0.0.1\",\"mainSwitch\":1,\"eventList\":[\"opr_\",\"combination\",\"sys_\"],"
            + "\"chlEventList\":{\"default\":{\"message\":{\"events\":[\"motion\",\"smd\",\"sys_\"],\"content\":[20,21,22],\"source\":[]}},\"custom\":[]},"
            + "\"sourceList\":{\"default\":{\"events\":[],\"source\":[]}},\"chlSourceList\":{\"default\":[]}}";
    /**
     * The %s is the serial, and the doorbell and the camera share one set of switches, with
     * doorbellOpenDoor and sceneChange off. The seed has no clarityAbnormal or colorAbnormal, so
     * those values in the camera's stored switches come from what the app sent.
     */
    private static final String SWITCHES = "{\"sn\":\"%s\",\"devInfo\":{\"mainSwitch\":1,\"devSwitch\":{\"doorbellVideoTalkInvite\":1,"
            + "\"vFD\":1,\"doorbellOpenDoor\":0,\"offline\":1,\"personDetect\":1,\"motion\":1,\"pir\":1,\"sceneChange\":0}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller open created, in opening order, so that tearDown can close them
     * last-first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private File data;
    private StandInNvr nvr;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("pushconfig").toFile();
        System.setProperty("stubs.data", data.getPath());
        // Each device is keyed by its serial, or the NVR by its address. The NVR stores the filter
        // under push2, while DB1 and CAM9 store the switches under push.
        Files.writeString(new File(data, "push-config.json").toPath(), "{\"127.0.0.1\":{\"push2\":" + NVR_FILTER + "},"
                + "\"DB1\":{\"push\":" + String.format(SWITCHES, "DB1") + "},\"CAM9\":{\"push\":" + String.format(SWITCHES, "CAM9") + "}}");
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // DeviceManager.INSTANCE is process-wide, so its cache would otherwise carry this test's
        // devices into the next one.
        DeviceManager.INSTANCE.clearCache();
        if (nvr != null) {
            nvr.stop();
        }
        System.clearProperty("stubs.data");
    }

    /**
     * Saves an NVR (connected to a stand-in with three channels when connect is set), a doorbell
     * and a battery camera, starts the app up to the main screen and opens the push settings from
     * there, as the live view's menu does.
     */
    private Activity openPushSettings(boolean connect) throws Exception {
        // Without connect no NVR runs, and the saved NVR keeps port 9 with autoConnect false.
        int port = 9;
        if (connect) {
            File device = new File(data, "office.json");
            Files.writeString(device.toPath(), "{\"port\":0,\"name\":\"Office\",\"serial\":\"SN1\",\"user\":\"admin\",\"password\":\"secret\","
                    + "\"version\":\"5.1.2\",\"channels\":[{\"name\":\"Door\"},{\"name\":\"Yard\"},{\"name\":\"Gate\"}]}");
            nvr = StandInNvr.start(device);
            port = nvr.port();
        }
        // The list order gives the tests' positions: 0 is the NVR, 1 is doorbell DB1 with
        // productType 10, and 2 is camera CAM9 with productType 9.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":" + port
                + ",\"user\":\"admin\",\"password\":\"secret\",\"autoConnect\":" + connect + "},"
                + "{\"name\":\"Front door\",\"address\":\"DB1\",\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"DB1\",\"productType\":10},"
                + "{\"name\":\"Garden\",\"address\":\"CAM9\",\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"CAM9\",\"productType\":9}]");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = null;
        // Follows each started screen from the launcher until the main screen. Since open records
        // every screen, even those that finished themselves are closed in tearDown.
        while (!(main instanceof MainViewActivity)) {
            main = open(intent);
            intent = shadowOf(main).getNextStartedActivity();
        }
        if (connect) {
            DeviceInfo2 office = DeviceManager.INSTANCE.getDeviceList().get(0);
            // With a connection, waits until the NVR's session lists all three channels, so the
            // settings page can name them.
            await(() -> office.getSession() != null && office.getSession().getChannelList().size() == 3);
        }
        // Drops the start-up toasts so that toast() sees only those raised by the settings.
        ShadowToast.reset();
        // Navigates the router path from the main screen with request code 1, carrying
        // skipInterceptor as a true extra. The started activity is then read back from the main
        // screen.
        ARouter.getInstance().build("/PushConfig/MainActivity").withBoolean("skipInterceptor", true).navigation(main, 1);
        return open(shadowOf(main).getNextStartedActivity());
    }

    private Activity open(Intent intent) throws Exception {
        // Builds and sets up the activity the intent names, records its controller, and runs
        // pending main-thread work before returning it.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Taps a device in the list and opens the page it starts. */
    private Activity tapDevice(Activity list, int position) throws Exception {
        RecyclerView rows = list.findViewById(R.id.rvPushConfig);
        // The row must already be bound for findViewHolderForAdapterPosition to return it. The
        // activity its tap starts is then opened.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(shadowOf(list).getNextStartedActivity());
    }

    /** Runs the main thread until the condition holds; the stand-ins answer on their own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, which is about five seconds, idling the main
        // looper so other threads' results are handled.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the toast that ends a request and gives its text (the next call waits for a new one). */
    private static String toast() throws InterruptedException {
        await(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting after the read means the next call waits for a toast raised later.
        ShadowToast.reset();
        return text;
    }

    private JsonObject stored(String sn, String setting) throws Exception {
        return JsonParser.parseString(Files.readString(new File(data, "push-config.json").toPath()))
                .getAsJsonObject().getAsJsonObject(sn).getAsJsonObject(setting);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity page, int id) {
        // Switches and radio buttons are both read as CompoundButton.
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    /**
     * In the channel dialog a summary opens, leaves exactly the listed rows ticked (none: "Select
     * all" over a full list clears it), then taps OK.
     */
    private static void chooseChannels(Activity page, int summary, Integer... rows) {
        page.findViewById(summary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // For example, with all three rows ticked and none wanted, the neutral button clears them
        // and the loop below then finds nothing to toggle.
        if (rows.length == 0) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        List<Integer> wanted = List.of(rows);
        // Each row whose tick differs from whether its index is wanted is clicked once, which
        // toggles it. A null view is passed, with the index as both position and id.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i) != wanted.contains(i)) {
                list.performItemClick(null, i, i);
            }
        }
        // OK sends the choice, and the caller then waits for the toast that ends the request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        // Copies a JSON string array into a list so it can be compared with List.of.
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    @Test
    public void motionOffAndAiOnForTwoChannelsAreStoredAndReadBack() throws Exception {
        Activity list = openPushSettings(true);
        // The list shows all three saved devices, and the NVR at position 0 opens
        // Push2ConfigDetailActivity.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rvPushConfig)).getAdapter().getItemCount());
        Activity page = tapDevice(list, 0);
        assertEquals(Push2ConfigDetailActivity.class, page.getClass());
        // From the seeded filter, motion is on for every channel and AI for none, with the main
        // switch and the device-abnormal switch on and no-limit chosen.
        await(() -> text(page, R.id.tv_motion_chl_name).equals("All open"));
        assertEquals("All closed", text(page, R.id.tv_ia_chl_name));
        assertTrue(checked(page, R.id.scPushSwitch) && checked(page, R.id.scEquipmentAbnormalSwitch) && checked(page, R.id.rbNoLimited));

        // motion off: every channel cleared in the motion dialog
        chooseChannels(page, R.id.tv_motion_chl_name);
        assertEquals("Modify success", toast());
        // Clearing every motion channel removes motion and smd from the default channel events,
        // leaving only sys_.
        await(() -> text(page, R.id.tv_motion_chl_name).equals("All closed"));
        JsonObject filter = stored("127.0.0.1", "push2");
        assertEquals(List.of("sys_"), strings(filter.getAsJsonObject("chlEventList").getAsJsonObject("default")
                .getAsJsonObject("message").getAsJsonArray("events")));

        // AI events on for the first two channels
        chooseChannels(page, R.id.tv_ia_chl_name, 0, 1);
        assertEquals("Modify success", toast());
        // The AI summary joins the chosen channels' names with a comma, while motion stays all
        // closed.
        await(() -> text(page, R.id.tv_ia_chl_name).equals("Door,Yard"));
        assertEquals("All closed", text(page, R.id.tv_motion_chl_name));
        // The two AI channels are stored as custom entries whose events include ai_ and sys_ but
        // not motion. Channel ids are one more than the dialog rows, so rows 0 and 1 become "1"
        // and "2" in either order, hence the sort.
        JsonArray custom = stored("127.0.0.1", "push2").getAsJsonObject("chlEventList").getAsJsonArray("custom");
        assertEquals(2, custom.size());
        List<String> channels = new ArrayList<>();
        for (int i = 0; i < custom.size(); i++) {
            JsonObject entry = custom.get(i).getAsJsonObject();
            channels.addAll(strings(entry.getAsJsonArray("channels")));
            List<String> events = strings(entry.getAsJsonObject("message").getAsJsonArray("events"));
            assertTrue(events.contains("ai_") && events.contains("sys_") && !events.contains("motion"));
        }
        channels.sort(null);
        assertEquals(List.of("1", "2"), channels);
    }

    @Test
    public void aDoorbellAndABatteryCameraSendTheirOwnSwitches() throws Exception {
        Activity list = openPushSettings(false);
        Activity doorbell = tapDevice(list, 1);
        assertEquals(DoorBellPushActivity.class, doorbell.getClass());
        // doorbellOpenDoor is 0 in the seed, so its switch reading unchecked shows the stored
        // switches have loaded. On the doorbell the vFD row is shown and the pir row hidden.
        await(() -> !checked(doorbell, R.id.scDoorbellOpenDoor));
        assertTrue(doorbell.findViewById(R.id.clVFD).isShown());
        assertFalse(doorbell.findViewById(R.id.clPir).isShown());

        doorbell.findViewById(R.id.scVFD).performClick();
        assertEquals("Modify success", toast());
        // The stored object is replaced by what the app sent. That is why pir and sceneChange,
        // present in the seed, are absent after the doorbell's change, and why vFD is now 0 while
        // doorbellVideoTalkInvite keeps 1.
        JsonObject sent = stored("DB1", "push").getAsJsonObject("devInfo").getAsJsonObject("devSwitch");
        assertEquals(0, sent.get("vFD").getAsInt());
        assertEquals(1, sent.get("doorbellVideoTalkInvite").getAsInt());
        for (String sensorOnly : new String[]{"pir", "sceneChange", "clarityAbnormal", "colorAbnormal"}) {
            assertFalse(sensorOnly, sent.has(sensorOnly));
        }

        Activity camera = tapDevice(list, 2);
        // Position 2 opens the camera page, where pir is on from the seed, the vFD row is hidden,
        // and video abnormality starts off.
        await(() -> checked(camera, R.id.scPir));
        assertFalse(camera.findViewById(R.id.clVFD).isShown());
        assertFalse(checked(camera, R.id.scVideoAbnormality));
        camera.findViewById(R.id.scVideoAbnormality).performClick();
        assertEquals("Modify success", toast());
        // Turning video abnormality on stores sceneChange, clarityAbnormal and colorAbnormal as 1
        // together, pir stays 1, and the doorbell's keys are left out.
        sent = stored("CAM9", "push").getAsJsonObject("devInfo").getAsJsonObject("devSwitch");
        for (String field : new String[]{"sceneChange", "clarityAbnormal", "colorAbnormal", "pir"}) {
            assertEquals(field, 1, sent.get(field).getAsInt());
        }
        for (String doorbellOnly : new String[]{"doorbellVideoTalkInvite", "vFD", "doorbellOpenDoor"}) {
            assertFalse(doorbellOnly, sent.has(doorbellOnly));
        }
    }

    @Test
    public void changesFailWithTheCodesMessagesAndLeaveTheSettingAsItWas() throws Exception {
        Files.writeString(new File(data, "cloud.json").toPath(), "{\"/sdk/modifyDevPush2Cfg\":{\"code\":21120,\"msg\":\"refused\"}}");
        Activity page = tapDevice(openPushSettings(false), 0);
        await(() -> checked(page, R.id.scEquipmentAbnormalSwitch));
        // Keeps the stored filter as it was once the page loaded, so it can be compared after both
        // failures.
        String before = stored("127.0.0.1", "push2").toString();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the click fails, showing the network error text, and the switch
        // ends up on again.
        shadowOf(network).setActiveNetworkInfo(null);
        page.findViewById(R.id.scEquipmentAbnormalSwitch).performClick();
        assertEquals(app.getString(R.string.ErrorCode_Net_Fail), toast());
        assertTrue(checked(page, R.id.scEquipmentAbnormalSwitch));

        shadowOf(network).setActiveNetworkInfo(online);
        page.findViewById(R.id.scEquipmentAbnormalSwitch).performClick();
        // Online again, the refused request shows the string for code 21120, and the stored filter
        // is unchanged.
        assertEquals(app.getString(R.string.ErrorCode_TD21120), toast());
        assertEquals(before, stored("127.0.0.1", "push2").toString());
    }
}
