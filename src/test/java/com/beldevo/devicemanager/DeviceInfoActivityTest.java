/*
 * Runs the whole app against a StandInNvr. startApp writes the server's JSON device file and the
 * app's saved device list, then follows started activities from the launcher. next moves to each
 * new screen by taking the last started intent, pausing the current top controller and building
 * the new one, so tests must call it in the order screens open. waitFor lets network threads
 * answer while the main looper runs, and nvrData rereads the server's file to see what the app set
 * on the device. routerUsesThisApp and stopNvr bracket every test.
 */
package com.beldevo.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.device.ui.ModifyDevicePassActivity;
import com.beldevo.device.ui.information.DeviceCommonInfoActivity;
import com.beldevo.device.ui.information.DeviceDiagnosisModeActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.CustomSwitch;
import com.beldevo.stubs.StandInNvr;
import com.comelitgroup.tvtappandroid.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.DateUtils;
import unnamed.DeviceInfo2;
import unnamed.DeviceManager;

/**
 * From the app's start with a stand-in NVR: the device list, the device's information and
 * settings, its password and its diagnosis mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DeviceInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNvr nvr;
    private File nvrFile;
    /** The screen on top, paused when the next one opens. */
    private ActivityController<? extends Activity> top;

    /** ARouter (static, set up once per JVM) keeps the Application of the first test: give it this one. */
    @Before
    public void routerUsesThisApp() throws Exception {
        // Reflection on ARouter's internal _ARouter class. The field name must match the
        // library's, and the null receiver works because mContext is static.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    @After
    public void stopNvr() {
        // Clearing the cache makes the next test build its device list from its own saved file.
        DeviceManager.INSTANCE.clearCache();
        nvr.stop();
    }

    /** Starts a stand-in device (extra: more fields of its file), saves it as the app does (type) and starts the app. */
    private DeviceInfo2 startApp(int type, String extra) throws Exception {
        // Returns only once the device is logged in, reports both channels from the file, and has
        // debug mode type 2 when extra sets debugModeType, otherwise 0.
        DeviceInfo2 device = startApp(type, extra, "Office", "secret");
        waitFor(() -> device.isActive() && device.getSession().getDebugModeType() == (extra.contains("debugModeType") ? 2 : 0)
                && device.getTotalChannelCount() == 2);
        return device;
    }

    /** The same, with the device saved under a name and a password of its own. */
    private DeviceInfo2 startApp(int type, String extra, String name, String password) throws Exception {
        // A fresh temporary directory per call keeps device files from being shared between tests.
        nvrFile = new File(Files.createTempDirectory("stubs").toFile(), "office.json");
        // A comma comes right before extra, so extra must hold at least one JSON member and end
        // without a comma.
        Files.writeString(nvrFile.toPath(), "{\"port\":0,\"name\":\"Office\",\"model\":\"NVR-8\",\"serial\":\"SN1\",\"user\":\"admin\","
                + "\"password\":\"secret\",\"version\":\"5.1.2\",\"mac\":\"00-11-22-33-44-55\","
                + "\"channels\":[{\"name\":\"Door\"},{\"name\":\"Yard\"}]," + extra + "}");
        nvr = StandInNvr.start(nvrFile);
        // name and password go in without escaping, so they must contain no quote. type is stored
        // as given; the tests pass 7 or 10.
        Files.writeString(new File(app.getFilesDir(), "device_data.json").toPath(), "[{\"name\":\"" + name + "\",\"address\":\"127.0.0.1\",\"port\":"
                + nvr.port() + ",\"user\":\"admin\",\"password\":\"" + password + "\",\"type\":" + type + "}]");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows at most three started activities and stops early when an activity starts
        // nothing. top ends as the controller of the last one built, which next pauses later.
        for (int step = 0; intent != null && step < 3; step++) {
            top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = top.get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // This is the device from device_data.json; it may not have logged in yet.
        return DeviceManager.INSTANCE.getDeviceList().get(0);
    }

    /**
     * Up to 100 rounds. Each sleeps 50 ms of real time and advances the looper clock by 50 ms, so
     * both network replies and the app's delayed tasks get their turn; that is about five seconds
     * in all.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity the app started last (from an activity, or through ARouter from the application). */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Idling first lets starts posted on the main looper be recorded. With from null, the
        // start is taken from the Application, where navigation without an activity lands.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The old screen is paused before the new one is built, as happens when a screen opens
        // over it. The new controller becomes top for the next call.
        top.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        top = screen;
        return screen.get();
    }

    /**
     * Turns IOException into an unchecked one so the call can sit inside a waitFor lambda.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The stand-in's device file, with what the app set. */
    private JsonObject nvrData() {
        try {
            return JsonParser.parseString(Files.readString(nvrFile.toPath())).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Joins "title=value;" for every adapter row. Calling getView directly includes rows that are
     * not laid out; a row titled Channels with value 2 adds "Channels=2;".
     */
    private static String rows(Activity page) {
        ListView list = page.findViewById(R.id.lv_common_info);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.tv_info_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.tv_info_value)).getText()).append(';');
        }
        return text.toString();
    }

    @Test
    public void theMenusDeviceListOpensTheDeviceWhoseInfoAndSwitchesComeFromTheDeviceWhichMayRefuseOne() throws Exception {
        // The device supports pir and marks MotionConfig read-only. PIR starts on and motion
        // starts off, so the test below expects the first tap to turn PIR off and the second to be
        // refused.
        startApp(7, "\"supports\":[\"pir\"],\"readOnly\":[\"MotionConfig\"],"
                + "\"settings\":{\"PirConfig\":\"<pir><switch>true</switch></pir>\",\"MotionConfig\":\"<motion><switch>false</switch></motion>\"}");
        // Navigating without a context starts the page from the application, which is why next
        // gets null.
        ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
        LocalDeviceActivity list = next(null, LocalDeviceActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_local_device);
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Office", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());

        row.findViewById(R.id.ll_device_settings).performClick();
        DeviceInfoActivity info = next(list, DeviceInfoActivity.class);
        CustomSwitch pir = info.findViewById(R.id.sw_pir_alarm);
        assertEquals(View.VISIBLE, info.findViewById(R.id.cl_pir_alarm).getVisibility());
        // On this device page the password row is hidden; the type 10 test below opens it.
        assertEquals(View.GONE, info.findViewById(R.id.cl_device_modify_pass).getVisibility());

        // the switch shows the device's setting once read, and a tap turns it off at the device
        waitFor(pir::isChecked);
        pir.performClick();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pir.isChecked());
        // The server's file holds the XML the app wrote, which now types the switch as boolean.
        assertEquals("<pir><switch type=\"boolean\">false</switch></pir>", nvrData().getAsJsonObject("settings").get("PirConfig").getAsString());

        CustomSwitch motion = info.findViewById(R.id.sw_information_sensor);
        motion.performClick();
        // The device refuses the write to the read-only MotionConfig, and the switch stays off.
        waitFor(() -> "No permission".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(motion.isChecked());

        info.findViewById(R.id.cl_device_base_info).performClick();
        DeviceCommonInfoActivity base = next(null, DeviceCommonInfoActivity.class);
        // The rows come from the device file: name, model, version, serial, MAC and the count of
        // the two channels.
        waitFor(() -> rows(base).equals("Name=Office;Model=NVR-8;Version=5.1.2;Serial number=SN1;MAC address=00-11-22-33-44-55;Channels=2;"));
    }

    @Test
    public void aDeviceThatRefusesItsPasswordIsListedUnderItsSavedNameAndItsSettingsOpenUntilItLogsIn() throws Exception {
        // The saved password does not match the server's, so login fails. The test waits until
        // getErrType leaves -1, the sign that a failure was recorded.
        DeviceInfo2 device = startApp(7, "\"supports\":[]", "Lobby", "wrong");
        waitFor(() -> device.getErrType() != -1);
        // the refused logins leave no reader of the device's stream running
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("StreamSession 127.0.0.1:" + nvr.port())));
        ARouter.getInstance().build("/home/LocalDeviceActivity").withBoolean("skipInterceptor", true).navigation();
        LocalDeviceActivity list = next(null, LocalDeviceActivity.class);
        assertEquals("Devices", ((TextView) list.findViewById(R.id.title_bar_title)).getText().toString());
        View row = ((RecyclerView) list.findViewById(R.id.rv_local_device)).getLayoutManager().findViewByPosition(0);
        assertEquals("Lobby", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());

        // its settings open the page of a device that is not logged in
        row.findViewById(R.id.ll_device_settings).performClick();
        DeviceInfoActivity info = next(list, DeviceInfoActivity.class);
        info.findViewById(R.id.cl_device_base_info).performClick();
        // On a device that is not logged in, the base info row only shows the offline toast.
        assertEquals(app.getString(R.string.MediaPlayer_OffLine), ShadowToast.getTextOfLatestToast());
        // with the right password, the app's reconnection logs it in
        DeviceManager.INSTANCE.updatePassword(device.getDataId(), "secret", "");
        // updatePassword changes the saved password to the server's, and refreshDevices starts the
        // reconnection that makes the device active.
        DeviceManager.INSTANCE.refreshDevices();
        waitFor(device::isActive);
    }

    /**
     * Fills the old password, then the new one, then its confirmation with the same new value.
     */
    private void submit(ModifyDevicePassActivity page, String old, String now) throws InterruptedException {
        ((EditText) page.findViewById(R.id.et_device_old_pass)).setText(old);
        ((EditText) page.findViewById(R.id.et_device_new_pass)).setText(now);
        ((EditText) page.findViewById(R.id.et_device_new_pass2)).setText(now);
        Thread.sleep(900);
        page.findViewById(R.id.btn_modify).performClick();
    }

    @Test
    public void aNewPasswordPassesTheStrengthTheDeviceAsksAndTheOldPasswordThenReachesDeviceAndSavedList() throws Exception {
        // protocolVersion and the PasswordLevel setting let the device set the rule;
        // tv_modify_rule gets text once the device has answered.
        DeviceInfo2 device = startApp(10, "\"protocolVersion\":\"1_4_5\",\"settings\":{\"PasswordLevel\":\"<level>strong</level>\"}");
        // Opens DeviceInfoActivity for the device at this address from the main screen instance.
        MainViewActivity.instance.SetupInfoUI("127.0.0.1");
        DeviceInfoActivity info = next(MainViewActivity.instance, DeviceInfoActivity.class);
        info.findViewById(R.id.cl_device_modify_pass).performClick();
        ModifyDevicePassActivity page = next(null, ModifyDevicePassActivity.class);
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_modify_rule)).length() > 0);

        // "abcdefgh1" has no uppercase letter or symbol. The toast is checked at once, without
        // waiting, so the strong-level check runs in the page before anything reaches the device.
        // The wrong old password is then rejected by the device, hence the wait, and the third
        // submission succeeds.
        submit(page, "secret", "abcdefgh1");
        assertEquals(app.getString(R.string.Error_New_Device_Password_Not_Strong), ShadowToast.getTextOfLatestToast());
        submit(page, "wrong", "Abcdefg1!x");
        waitFor(() -> app.getString(R.string.Error_Device_Origin_Password).equals(ShadowToast.getTextOfLatestToast()));
        submit(page, "secret", "Abcdefg1!x");
        waitFor(() -> app.getString(R.string.Modify_Sucess).equals(ShadowToast.getTextOfLatestToast()));

        // The server records the MD5 of the new password, computed here with the same encoder.
        assertEquals(unnamed.Md5Encoder.encryptMD5ToString("Abcdefg1!x"), nvrData().get("passwordMd5").getAsString());
        File saved = new File(app.getFilesDir(), "device_data.json");
        // After success the page finishes, the device logs in again, and the saved list holds the
        // new password. The contains check depends on the file being written with a space after
        // each colon.
        waitFor(() -> page.isFinishing() && DeviceManager.INSTANCE.getDeviceList().get(0).isActive()
                && new String(readAll(saved)).contains("\"password\": \"Abcdefg1!x\""));
    }

    @Test
    public void anNvrsNetworkAndDiskComeFromItAndItsDiagnosisModeTurnsOnForThreeDaysWithItsAccess() throws Exception {
        // Debug mode type 2 with net and disk rights. Diagnosis mode starts off with a support
        // user and its password, and the network and SD card settings feed the two info pages.
        startApp(10, "\"debugModeType\":2,\"rights\":[\"net\",\"disk\"],\"debugMode\":{\"switch\":\"off\",\"user\":\"support\",\"password\":\"d1ag\"},"
                + "\"settings\":{\"NetConfig\":\"<ip>192.168.1.20</ip><mask>255.255.255.0</mask><gateway>192.168.1.1</gateway>\","
                + "\"SdCardStatus\":\"<sdCardInfo><status>normal</status><capacity>1024</capacity></sdCardInfo>\"}");
        MainViewActivity.instance.SetupInfoUI("127.0.0.1");
        DeviceInfoActivity info = next(MainViewActivity.instance, DeviceInfoActivity.class);
        info.findViewById(R.id.cl_device_net_status).performClick();
        DeviceCommonInfoActivity net = next(null, DeviceCommonInfoActivity.class);
        // startsWith, because more rows may follow the three network ones.
        waitFor(() -> rows(net).startsWith("IP address=192.168.1.20;Subnet mask=255.255.255.0;Gateway=192.168.1.1;"));
        info.findViewById(R.id.cl_device_disk_status).performClick();
        DeviceCommonInfoActivity disk = next(null, DeviceCommonInfoActivity.class);
        waitFor(() -> rows(disk).equals("SD card=normal, 1024 MB;"));

        info.findViewById(R.id.cl_diagnosis_mode).performClick();
        DeviceDiagnosisModeActivity diagnosis = next(null, DeviceDiagnosisModeActivity.class);
        // The diagnosis switch is off both before and after the device answers its query, so the
        // private userName field, read by reflection, is the sign that the answer has arrived.
        Field user = DeviceDiagnosisModeActivity.class.getDeclaredField("userName");
        user.setAccessible(true);
        waitFor(() -> { // the screen has the device's answer to its query (the switch is off either way)
            try {
                return "support".equals(user.get(diagnosis));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        diagnosis.findViewById(R.id.sw_diagnosis_mode).performClick();
        TextView access = diagnosis.findViewById(R.id.tv_access_user_info);
        // Turning the mode on shows the access user with the password masked.
        waitFor(() -> access.getText().toString().equals("User (support) | Password (******)"));
        diagnosis.findViewById(R.id.cl_valide_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> nvrData().getAsJsonObject("debugMode").get("endTime").getAsLong()
                - nvrData().getAsJsonObject("debugMode").get("startTime").getAsLong() == 3 * 24 * 3600);

        // The file holds seconds; end * 1000 gives the milliseconds DateUtils.formatTime takes,
        // and the page must show that formatted end time.
        long end = nvrData().getAsJsonObject("debugMode").get("endTime").getAsLong();
        waitFor(() -> DateUtils.formatTime(end * 1000, DateUtils.DEFAULT_PATTERN).equals(((TextView) diagnosis.findViewById(R.id.tv_last_time)).getText().toString()));
        assertEquals("3 days", ((TextView) diagnosis.findViewById(R.id.tv_valide_date)).getText().toString());
        // The eye icon swaps the mask for the plain password.
        diagnosis.findViewById(R.id.iv_access_pwd_see).performClick();
        assertEquals("User (support) | Password (d1ag)", access.getText().toString());
    }
}
