/*
 * Tests the doorbell add flow by driving its screens under Robolectric. Each test writes the
 * cloud's state as device-cloud.json in a fresh temporary folder. Some tests also start a
 * StandInDoorbell on a local port. The tests then do the scan's work and follow every screen the
 * app starts through next(), which consumes each recorded start in order. signIn and tearDown set
 * up and undo the shared pieces around every test: the ARouter context, the stubs.data and
 * doorbell.config.port properties, the login prefs and the RxBus subscription. waitFor advances
 * the main looper by 100 ms a round, so the app's timeouts pass in simulated time, which the
 * timing tests measure with SystemClock.
 */
package com.beldevo.devicemanager.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.beldevo.stubs.StandInDoorbell;
import com.comelitgroup.tvtappandroid.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import unnamed.TipDialog;
import unnamed.WifiConfigManager;

/**
 * Adding a doorbell. The first step, scanning the doorbell's code on /home/LocalDeviceActivity, is
 * not in the build: the tests do what it does, make the scanned doorbell DeviceManager's current
 * device and open /door/AddDoorBellDeviceActivity through ARouter.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellAddTest {
    /**
     * A new folder for each test; it holds device-cloud.json and doorbell.json, and signIn points
     * the stubs.data property at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that next() builds, kept so that tearDown can take each one down in the
     * order it was opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Filled by the RxBus subscription made in signIn; the tests count and inspect these to check
     * the bind result that was posted.
     */
    private final List<BindResultEvent> events = new ArrayList<>();
    /**
     * Stays null unless doorbell() started one; tearDown stops it only then.
     */
    private StandInDoorbell doorbell;
    private Disposable subscription;

    @Before
    public void signIn() throws Exception {
        // ARouter is set up once a process and keeps the first test's application for pages opened
        // without a context; each test has an application of its own.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        // The cloud files that cloud() writes and cloudState() reads back live in this folder.
        System.setProperty("stubs.data", folder.getRoot().getPath());
        // The user is signed in as u1, and every binding the tests check carries userId "u1".
        PrefsReader.putBoolean("isLogin", true);
        PrefsReader.put("userInfo", "{\"userId\":\"u1\"}");
        // Every BindResultEvent posted while the test runs is appended to events; tearDown
        // disposes the subscription so later tests post nowhere here.
        subscription = RxBus.getInstance().toObservable(BindResultEvent.class).subscribe(events::add);
    }

    @After
    public void tearDown() {
        // Collecting stops first, so events posted while the screens are destroyed are not added.
        subscription.dispose();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Re-initialises the shared WifiConfigManager singleton, whose manual-add flag one test
        // checks, before the next test starts.
        WifiConfigManager.getInstance().init();
        // Clears the device that scan() made current.
        DeviceManager.INSTANCE.setCurrentDevice(null);
        System.clearProperty("stubs.data");
        // Set only by doorbell(); clearing it when absent has no effect.
        System.clearProperty("doorbell.config.port");
        if (doorbell != null) {
            doorbell.stop();
        }
    }

    /**
     * Replaces the whole cloud state; a test calls it before the app acts so the app sees only
     * this JSON.
     */
    private void cloud(String json) throws Exception {
        Files.writeString(new File(folder.getRoot(), "device-cloud.json").toPath(), json);
    }

    /**
     * Reads back the same file after the app has acted; the tests look under "bindings" for the
     * serial that was bound.
     */
    private JsonObject cloudState() throws Exception {
        return JsonParser.parseString(Files.readString(new File(folder.getRoot(), "device-cloud.json").toPath())).getAsJsonObject();
    }

    /** A doorbell without network, waiting on its hotspot. */
    private File doorbell(String networks, boolean registers) throws Exception {
        // Written to the shared folder, from which the file's later state, such as "joined", is
        // read back.
        File file = new File(folder.getRoot(), "doorbell.json");
        // For example, networks {"ssid":"Home","password":"secret"} with registers true gives
        // {"port":0,"serial":"DB2","registers":true,"networks":[{"ssid":"Home","password":"secret"}]};
        // the port actually used is read back through port().
        Files.writeString(file.toPath(), "{\"port\":0,\"serial\":\"DB2\",\"registers\":" + registers + ",\"networks\":[" + networks + "]}");
        doorbell = StandInDoorbell.start(file);
        // The app finds the doorbell's configuration port through this property.
        System.setProperty("doorbell.config.port", String.valueOf(doorbell.port()));
        return file;
    }

    /** Puts the phone on a Wi-Fi network whose gateway is this machine. */
    private void onWifi(String ssid) {
        WifiManager manager = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // With COMPLETED the WifiInfo reports an association that has finished, not one still in
        // progress.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(manager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // The loopback bytes 127,0,0,1 are read little-endian, so the first octet lands in the
        // lowest byte, which is how DhcpInfo stores addresses: 0x0100007F, or 16777343.
        dhcp.gateway = ByteBuffer.wrap(InetAddress.getLoopbackAddress().getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(manager).setDhcpInfo(dhcp);
    }

    /** The Wi-Fi step as the Wi-Fi setup page opens it: the network entered, on to the doorbell. */
    private WifiConfigConnectActivity giveWifi(String ssid, String password) throws Exception {
        // Opened from the application, as the Wi-Fi setup page would open it, so the test starts
        // at the network input without going through the earlier screens.
        ARouter.getInstance().build("/door/WifiConfigInputActivity").navigation(app);
        WifiConfigInputActivity input = next(WifiConfigInputActivity.class);
        ((EditText) input.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) input.findViewById(R.id.et_password)).setText(password);
        // Going on starts the connect page, which next() then expects.
        input.btnNext.performClick();
        return next(WifiConfigConnectActivity.class);
    }

    /** The result dialog once it shows, with its text. */
    private static String resultDialog() throws InterruptedException {
        // Waits for a TipDialog that is showing, so another dialog that happens to be newest does
        // not count.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message text of the dialog, which the tests compare with the app's result strings.
        return ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString();
    }

    /** What the code scan does: the doorbell becomes the current device and the add page opens. */
    private AddDoorBellDeviceActivity scan(String sn) throws InterruptedException {
        // The device stands in for what the scan would have read: type E3110, a hotspot named
        // "Doorbell-" plus the serial, and password 12345678, which the manual join page shows.
        DoorbellDevice device = new DoorbellDevice();
        device.sn = sn;
        device.type = "E3110";
        device.wifiName = "Doorbell-" + sn;
        device.wifiPassword = "12345678";
        // The add page reads the current device from DeviceManager, so it must be set before
        // routing to it.
        DeviceManager.INSTANCE.setCurrentDevice(device);
        ARouter.getInstance().build("/door/AddDoorBellDeviceActivity").navigation(app);
        return next(AddDoorBellDeviceActivity.class);
    }

    /** The screen the app started last, brought up. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Waits until any start has been recorded; getNextStartedActivity then removes it, so each
        // start is taken once and in order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails at once if the app started a different screen from the one the test expects next.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume to visible, so its views and
        // click handlers are ready to use.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Polls at most 600 times. Each round sleeps 10 ms of real time, which gives work on other
     * threads time to finish, and advances the main looper 100 ms, so a wait covers at most about
     * 60 s of simulated time. The final assert fails the test if the condition still does not
     * hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDoorbellOnLineIsBoundByItsCode() throws Exception {
        // DB1 is already registered with the cloud and u1 has an account, so the add page can bind
        // it with no Wi-Fi step.
        cloud("{\"registered\":[\"DB1\"],\"accounts\":{\"u1\":\"Me\"}}");
        AddDoorBellDeviceActivity page = scan("DB1");
        assertEquals("DB1", page.tvSn.getText().toString());

        // Next on a registered doorbell binds it and closes the page.
        page.btnNext.performClick();
        waitFor(page::isFinishing);

        JsonObject binding = cloudState().getAsJsonObject("bindings").getAsJsonObject("DB1");
        assertEquals("u1", binding.get("userId").getAsString());
        assertEquals("DB1", GlobalUnit.lastOperation);
        // Exactly one bind result must be posted, with this type and the refresh flag set.
        assertEquals(1, events.size());
        assertEquals(65586, events.get(0).getType());
        assertTrue(events.get(0).isRefresh());
    }

    @Test
    public void aDoorbellWithoutNetworkGetsTheWifiRegistersAndIsBound() throws Exception {
        // An empty cloud: DB2 is not registered, so going on leads into the Wi-Fi setup.
        cloud("{}");
        // The doorbell knows the network Home with password secret and will register once it has
        // joined it.
        File bell = doorbell("{\"ssid\":\"Home\",\"password\":\"secret\"}", true);
        AddDoorBellDeviceActivity add = scan("DB2");
        add.btnNext.performClick();

        WifiConfigBindDeviceActivity setup = next(WifiConfigBindDeviceActivity.class);
        assertEquals(app.getString(R.string.Guide_Add_Device), setup.titleBar.titleView.getText().toString());
        // Location permission is granted and location is switched on before the setup page goes
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // The agree row is ticked before next is clicked.
        setup.llAgree.performClick();
        setup.btnNext.performClick();
        WifiConfigInputActivity input = next(WifiConfigInputActivity.class);
        ((EditText) input.findViewById(R.id.et_ssid)).setText("Home");
        ((EditText) input.findViewById(R.id.et_password)).setText("secret");
        // The phone is put on the doorbell's own hotspot, as named in scan(), before the network
        // is sent.
        onWifi("Doorbell-DB2");
        input.btnNext.performClick();
        WifiConfigConnectActivity connect = next(WifiConfigConnectActivity.class);

        waitFor(connect::isFinishing);
        // The doorbell's file records the network it joined, so this checks that the Wi-Fi details
        // reached it.
        assertEquals("Home", JsonParser.parseString(Files.readString(bell.toPath())).getAsJsonObject().get("joined").getAsString());
        assertEquals("u1", cloudState().getAsJsonObject("bindings").getAsJsonObject("DB2").get("userId").getAsString());
        assertEquals(65586, events.get(0).getType());
    }

    @Test
    public void aWrongPasswordShowsItsResultAndLeadsBackToTheNetworkInput() throws Exception {
        cloud("{}");
        doorbell("{\"ssid\":\"Home\",\"password\":\"secret\"}", true);
        // The add page is closed at once, and giveWifi opens the Wi-Fi step directly.
        scan("DB2").finish();
        onWifi("Doorbell-DB2");
        giveWifi("Home", "wrong");

        // A password the doorbell rejects ends in the password error result.
        assertEquals(app.getString(R.string.WIFI_Config_Config_Network_Result_Password_Error), resultDialog());
        // Confirming the dialog returns to the network input, which next() must find.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        next(WifiConfigInputActivity.class);
    }

    @Test
    public void aHotspotNeverJoinedTimesOutThenTheManualJoinAddsTheDoorbell() throws Exception {
        cloud("{}");
        doorbell("{\"ssid\":\"Home\",\"password\":\"secret\"}", true);
        scan("DB2").finish();
        // The phone stays on a network that is not the doorbell's hotspot, so the hotspot is never
        // joined.
        onWifi("Office");
        WifiConfigConnectActivity connect = giveWifi("Home", "secret");
        // The connect page has registered one network callback while it waits for the hotspot.
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());

        // After the wait runs out in simulated time, the result is a failed connection.
        assertEquals(app.getString(R.string.WIFI_Config_Config_Network_Result_Connected_Failed), resultDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        // This button opens the manual join page.
        connect.findViewById(R.id.wifi_auto_connect).performClick();
        WifiConfigHandConnectActivity hand = next(WifiConfigHandConnectActivity.class);
        // The controller that next() just added, kept so the page can be paused and resumed.
        ActivityController<?> manual = screens.get(screens.size() - 1);
        assertEquals("12345678", ((TextView) hand.findViewById(R.id.wifi_pwd)).getText().toString());

        // The title bar's right button opens the system Wi-Fi settings, and the asserted start is
        // consumed.
        hand.titleRightButton.performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The page is stopped while the user is away in settings, the phone is moved onto the
        // hotspot, and the page is brought back, which adds the doorbell.
        manual.pause().stop();
        onWifi("Doorbell-DB2");
        manual.restart().start().resume();
        waitFor(hand::isFinishing);
        assertTrue(cloudState().getAsJsonObject("bindings").has("DB2"));
    }

    @Test
    public void aDoorbellNotReachedOnItsHotspotLetsThePhoneLeaveTheHotspot() throws Exception {
        cloud("{}");
        doorbell("{\"ssid\":\"Home\",\"password\":\"secret\"}", true);
        // The doorbell is stopped straight away, while doorbell.config.port still names its port,
        // so nothing answers there.
        doorbell.stop();
        scan("DB2").finish();
        onWifi("Office");
        giveWifi("Home", "secret");
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The connect page's first registered callback is told the hotspot network is available,
        // and the app then tries to reach the doorbell.
        shadowOf(manager).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));

        assertEquals(app.getString(R.string.WIFI_Config_Config_Network_Result_Not_Connected_Device), resultDialog());
        // After the result, every callback is unregistered and the process is bound to no network.
        waitFor(() -> shadowOf(manager).getNetworkCallbacks().isEmpty());
        assertEquals(null, manager.getBoundNetworkForProcess());
    }

    @Test
    public void aDoorbellThatNeverRegistersIsCheckedForThirtySecondsThenAddedByHand() throws Exception {
        cloud("{}");
        // This doorbell never registers, so the app keeps checking until it gives up.
        doorbell("{\"ssid\":\"Home\",\"password\":\"secret\"}", false);
        scan("DB2").finish();
        onWifi("Doorbell-DB2");
        long start = SystemClock.uptimeMillis();
        giveWifi("Home", "secret");

        assertEquals(app.getString(R.string.Add_Fair), resultDialog());
        long waited = SystemClock.uptimeMillis() - start;
        // The wait is measured in simulated time and must be at least 30 s and under 45 s.
        assertTrue("gave up after " + waited + " ms", waited >= 30000 && waited < 45000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_commit).performClick();
        // Confirming returns to the add page, now in manual-add mode.
        next(AddDoorBellDeviceActivity.class);
        assertTrue(WifiConfigManager.getInstance().isManualAdd());
    }

    @Test
    public void aBindTheDoorbellNeverConfirmsIsPolledForAboutTwentyFourSeconds() throws Exception {
        // DB1 is registered, but its bind is never confirmed.
        cloud("{\"registered\":[\"DB1\"],\"unconfirmed\":[\"DB1\"]}");
        AddDoorBellDeviceActivity page = scan("DB1");
        long start = SystemClock.uptimeMillis();
        page.btnNext.performClick();

        waitFor(() -> app.getString(R.string.Device_Bind_Failed).equals(ShadowToast.getTextOfLatestToast()));
        long waited = SystemClock.uptimeMillis() - start;
        // The bind is retried for at least 22 s and under 34 s of simulated time, ending in a
        // failure toast with no count of bindings and no event.
        assertTrue("gave up after " + waited + " ms", waited >= 22000 && waited < 34000);
        assertEquals(0, page.bindCount);
        assertTrue(events.isEmpty());
    }
}
