package com.beldevo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.devicemanager.DeviceInfoActivity;
import com.beldevo.network.MainActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.NetClientProtocal;
import com.beldevo.protocol_sdk.TVTOpenSDK;
import com.beldevo.stubs.StandInPushServer;
import com.comelitgroup.tvtappandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.GlobalUnit;
import unnamed.PrefsReader;

/**
 * Alarms reaching a logged-in user from the app's start: over the NAT server link and from the
 * push server, as a banner whose tap leads on, and as a notification while the app is away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PushAlarmTest {
    /**
     * The %s is the eventId. The NAT test fills it with a nanosecond stamp so the alarm is new on
     * each run, then posts the identical text twice.
     */
    private static final String ALARM = "{\"url\":\"/device/event\",\"basic\":{\"code\":0},\"data\":{\"sn\":\"SN7\","
            + "\"devName\":\"Gate\",\"eventId\":\"%s\",\"eventType\":\"motion\",\"time\":\"2026-12-16 10:00:00\","
            + "\"sourceId\":\"1\",\"sourceName\":\"Cam 1\"}}";
    /**
     * The %s fills the time element. The background step uses a second time so its alarm differs
     * from the first one.
     */
    private static final String DEV_ALARM = "<DevAlarm><devId>SN7</devId><devName>Gate</devName><eventType>motion</eventType>"
            + "<time>%s</time><item><chlId>1</chlId><chlName>Cam 1</chlName></item></DevAlarm>";

    private final Application app = RuntimeEnvironment.getApplication();
    private File data;
    /**
     * This is the controller of the current main screen. startApp reassigns it, tests pause, stop
     * or destroy it, and tearDown closes whichever one it holds last.
     */
    private ActivityController<MainViewActivity> main;
    private StandInPushServer server;
    private ServiceController<PushMessageService> service;
    /**
     * Holds the global push server address from before the test replaced it. It is set only in
     * startAppWithPushServer, which is why tearDown restores it only when a server exists.
     */
    private String pushAddress;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("push").toFile();
        System.setProperty("stubs.data", data.getPath());
        // The login flag, user info with id u1 and the p2p token are stored before any screen
        // starts. The push server test later finds u1 sent as the session key.
        PrefsReader.putBoolean("isLogin", true);
        PrefsReader.put("userInfo", "{\"userId\":\"u1\"}");
        TVTOpenSDK.getInstance().writeKeyValue("keychain_p2p_token", "p2p-u1");
        // Writes one saved device at the loopback host whose name Gate and serial SN7 match the
        // devName and sn of every alarm used here.
        Files.write(new File(app.getFilesDir(), "device_data.json").toPath(), ("[{\"name\":\"Gate\",\"address\":\"127.0.0.1\","
                + "\"port\":9,\"user\":\"admin\",\"password\":\"\",\"autoConnect\":false,\"sn\":\"SN7\"}]").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
            GlobalUnit.pushServerAddress = pushAddress;
        }
        System.clearProperty("stubs.data");
        // The NAT link belongs to a singleton, so it is dropped here to keep it from carrying into
        // the next test.
        NetClientProtocal.getInstance().DisConnectNatServer();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Starts the app from its launcher up to the main screen, which loads the saved devices. */
    private MainViewActivity startApp() {
        return startApp(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app with this intent (its icon's, or a notification's) up to the main screen. */
    private MainViewActivity startApp(Intent intent) {
        // Each screen is set up and given two seconds of looper time for delayed work. The
        // activity it starts then becomes the next intent, and the loop repeats until the intent
        // names the main screen.
        while (!intent.getComponent().getClassName().equals(MainViewActivity.class.getName())) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(classOf(intent), intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(screen.get()).getNextStartedActivity();
            // it finished itself on starting the next one
            screen.pause().stop().destroy();
        }
        // The main screen is built from the last intent in the chain. It is either the launcher's
        // chain or a notification's extras carried through it.
        main = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Loads the saved device file into GlobalUnit's static state after the main screen is up.
        GlobalUnit.loadData(app.getFilesDir() + GlobalUnit.dataFileName);
        return main.get();
    }

    /**
     * Starts the app against a stand-in push server that sends this message once the client
     * registers, and runs the push service the app started from its intent.
     */
    private MainViewActivity startAppWithPushServer(String message) throws Exception {
        File file = new File(data, "push-server.json");
        // The message is pasted unescaped inside JSON quotes, so it must contain no double quote
        // or backslash. The XML messages used here contain neither.
        Files.write(file.toPath(), ("{\"messages\":[\"" + message + "\"]}").getBytes(StandardCharsets.UTF_8));
        server = StandInPushServer.start(file);
        pushAddress = GlobalUnit.pushServerAddress;
        GlobalUnit.pushServerAddress = "127.0.0.1:" + server.port();
        MainViewActivity activity = startApp();
        // Robolectric only records the service start the app requested. The test checks the
        // intent's class and that isStartFromFroeground is true, then builds the service from that
        // same intent and calls onStartCommand itself with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isStartFromFroeground", false));
        service = Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);
        return activity;
    }

    /**
     * Turns the intent's component name into the activity class to build. A name that cannot be
     * loaded fails the test as an AssertionError.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds; the stand-ins answer on their own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, which is about five seconds. The main looper is
        // idled after each sleep so callbacks posted from other threads run, and the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing or hidden view reads as the empty string, so a hidden banner never matches the
        // text being awaited.
        return view == null || !view.isShown() ? "" : view.getText().toString();
    }

    @Test
    public void natAlarmShowsOneBannerWhoseTapOpensTheDeviceAndSystemMessagesAreListed() throws Exception {
        MainViewActivity activity = startApp();
        String alarm = String.format(ALARM, "nat-" + System.nanoTime());
        // The same alarm, with one event id, goes out twice over the NAT link, and only the first
        // post is required to report success.
        assertTrue(NetClientProtocal.getInstance().post(alarm));
        NetClientProtocal.getInstance().post(alarm);

        // The banner title joins devName and sourceName with " - ", and the motion eventType is
        // shown as "Motion detection".
        await(() -> text(activity, R.id.push_msg_title).equals("Gate - Cam 1"));
        assertTrue(text(activity, R.id.push_msg_time).startsWith("2026-12-16 10:00:00"));
        assertEquals("Motion detection", text(activity, R.id.push_msg_content));
        // Tapping an alarm banner opens device info, with request code 5, for the saved device
        // whose sn matches, passing its address and user type 0.
        activity.findViewById(R.id.push_msg_view).performClick();
        ShadowActivity.IntentForResult device = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceInfoActivity.class.getName(), device.intent.getComponent().getClassName());
        assertEquals("127.0.0.1", device.intent.getStringExtra("deviceInfoAddress"));
        assertEquals(0, device.intent.getIntExtra("deviceUserType", -1));
        assertEquals(5, device.requestCode);

        // A /message/publish of type 1 is a system message. Its id is also a nanosecond stamp so
        // that it is new on each run.
        NetClientProtocal.getInstance().post("{\"url\":\"/message/publish\",\"basic\":{\"code\":0},\"data\":{\"id\":"
                + System.nanoTime() + ",\"time\":\"2026-12-16 11:00:00\",\"title\":\"Maintenance\",\"content\":\"Tonight\",\"type\":1}}");
        await(() -> text(activity, R.id.push_msg_title).equals("System message"));
        activity.findViewById(R.id.push_msg_view).performClick();
        // A system-message banner opens the message list instead, with request code 4.
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, list.requestCode);
        ActivityController<PushMessageActivity> listScreen = Robolectric.buildActivity(PushMessageActivity.class, list.intent).setup();
        ListView rows = listScreen.get().findViewById(R.id.push_message_list);
        // The list has exactly two rows, the later system message above the alarm. Only one row
        // holds the alarm, although it was posted twice.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("System message - Maintenance", text(rows, 0));
        assertEquals("Gate - Cam 1", text(rows, 1));
        listScreen.pause().stop().destroy();
    }

    private static String text(ListView rows, int position) {
        // Asks the adapter for a fresh row view, with none recycled, and reads its title, so the
        // list does not need to be laid out.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.push_item_title)).getText().toString();
    }

    @Test
    public void pushServerAlarmShowsABannerAndInTheBackgroundANotificationThatStartsTheApp() throws Exception {
        MainViewActivity activity = startAppWithPushServer(String.format(DEV_ALARM, "2026-12-16 09:00:00"));
        await(() -> text(activity, R.id.push_msg_title).equals("Gate - Cam 1"));
        // The first alarm arrives while the app is in front and shows as a banner. The server's
        // first received request carries u1 as the session key.
        assertTrue(server.received().get(0).contains("<sessionKey>u1</sessionKey>"));

        // Pausing and stopping the main screen sends the app to the background, where the next
        // alarm must become a notification.
        main.pause().stop();
        String away = String.format(DEV_ALARM, "2026-12-16 09:05:00");
        // A message cut off after devId goes first. Awaiting exactly one notification shows that
        // it made none and that only the whole alarm after it did.
        server.post("<DevAlarm><devId>SN7</devId>");
        assertEquals(1, server.post(away));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's pending intent opens the launcher's MainActivity and carries the raw
        // alarm text in msg_data.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(away, tap.getStringExtra("msg_data"));

        // the tap starts the app: its main screen opens the saved device's information
        main.destroy();
        // startApp replaces main with the new main screen for tearDown to close. The old one was
        // already destroyed just above.
        ShadowActivity.IntentForResult device = shadowOf(startApp(tap)).getNextStartedActivityForResult();
        assertEquals(DeviceInfoActivity.class.getName(), device.intent.getComponent().getClassName());
        assertEquals("127.0.0.1", device.intent.getStringExtra("deviceInfoAddress"));
    }

    @Test
    public void pushServerAnnouncementIsKeptAsASystemMessageThatItsNotificationOpens() throws Exception {
        // An ADMsg is an announcement. Its title appears on the banner's content line, while the
        // banner title reads "System message".
        MainViewActivity activity = startAppWithPushServer("<ADMsg><title>Ferry times</title><content>New</content></ADMsg>");
        await(() -> text(activity, R.id.push_msg_content).equals("Ferry times"));
        assertEquals("System message", text(activity, R.id.push_msg_title));

        main.pause().stop();
        // While in the background, a second announcement must produce exactly one notification.
        assertEquals(1, server.post("<ADMsg><title>Harbour maintenance</title><content>Tonight</content></ADMsg>"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        main.destroy();
        // Following that notification from the launcher chain, the main screen opens the message
        // list with type SY instead of device info.
        MainViewActivity announced = startApp(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        ShadowActivity.IntentForResult message = shadowOf(announced).getNextStartedActivityForResult();
        assertEquals(PushMessageActivity.class.getName(), message.intent.getComponent().getClassName());
        assertEquals("SY", message.intent.getStringExtra("PushMessageType"));
        ActivityController<PushMessageActivity> listScreen = Robolectric.buildActivity(PushMessageActivity.class, message.intent).setup();
        ListView rows = listScreen.get().findViewById(R.id.push_message_list);
        // Both announcements are kept as system messages, with the later one first.
        assertEquals("System message - Harbour maintenance", text(rows, 0));
        assertEquals("System message - Ferry times", text(rows, 1));
        listScreen.pause().stop().destroy();
    }
}
