/*
 * Runs the app's alarm-panel screens against StandInPanelServer, which serves the panel described
 * in PANEL over HTTP on its own thread. setUp starts the server and points TycoApi at its URL
 * through a system property. It also stores the saved account and routes RxJava's computation
 * scheduler to a TestScheduler, so timed work such as the delayed login runs only when a test
 * advances rxClock. startApp, openPanel and startNext turn started intents into real activities,
 * and await polls while running the main looper. tearDown undoes the scheduler hook and the
 * property and stops the server.
 */
package com.beldevo.tyco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.stubs.StandInPanelServer;
import com.comelitgroup.tvtappandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import unnamed.PanelSession;
import unnamed.PrefsReader;
import unnamed.TycoApi;
import unnamed.TycoLauncher;
import unnamed.UserStore;

/**
 * The alarm panel from the app's start: LaunchApplication logs the saved panel-cloud account in,
 * the panel entry opens the panel with a user code, the home page shows the panel and arms and
 * disarms it through the stand-in panel cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PanelTest {
    /**
     * Port 0 lets the server pick a free port that url() reports. There is one account matching
     * the saved prefs and one panel with one user code and one disarmed partition. process_polls
     * is 2, the count of process_status calls the arm test expects. Events 5 and 7 are USER
     * events; 7 is the larger, so it is the one shown.
     */
    private static final String PANEL = "{\"port\":0,\"rest_versions\":[\"8.0\"],\"process_polls\":2,"
            + "\"accounts\":[{\"user_name\":\"anna\",\"password\":\"secret\"}],"
            + "\"panels\":[{\"panel_serial\":\"P1\",\"alias\":\"Home\",\"user_codes\":[\"1234\"],\"connected\":true,"
            + "\"partitions\":[{\"id\":1,\"state\":\"DISARM\"}],\"panel_info\":{\"manufacturer\":\"PowerSeries\"},"
            + "\"alarms\":[{\"alarm_type\":\"BURGLARY\",\"device_type\":\"ZONE\",\"zone\":3,\"zone_name\":\"Back door\","
            + "\"datetime\":\"2026-12-15T22:10:05\"}],"
            + "\"events\":[{\"event\":5,\"device_type\":\"USER\",\"appointment\":\"Anna\",\"description\":\"Armed away\",\"datetime\":\"2026-12-15T08:00:00\"},"
            + "{\"event\":9,\"device_type\":\"ZONE\",\"appointment\":\"Back door\",\"description\":\"Opened\",\"datetime\":\"2026-12-15T22:10:05\"},"
            + "{\"event\":7,\"device_type\":\"USER\",\"appointment\":\"Ben\",\"description\":\"Disarmed\",\"datetime\":\"2026-12-15T18:30:00\"}],"
            + "\"troubles\":[{\"trouble_type\":\"LOW_BATTERY\",\"location\":\"Hall sensor\"}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Virtual time: scheduled Rx work waits until advanceTimeBy moves this clock.
     */
    private final TestScheduler rxClock = new TestScheduler();
    private StandInPanelServer server;
    private MainViewActivity main;

    @Before
    public void setUp() throws Exception {
        File data = Files.createTempDirectory("panel").toFile();
        File file = new File(data, "panel-server.json");
        Files.write(file.toPath(), PANEL.getBytes(StandardCharsets.UTF_8));
        server = StandInPanelServer.start(file);
        // Set before startApp, so the app's panel requests go to this server.
        System.setProperty(TycoApi.BASE_URL_PROPERTY, server.url());
        // The saved account the app logs in with after its start.
        PrefsReader.put("TycoSystemUserInfo", "{\"userName\":\"anna\",\"password\":\"secret\"}");
        // Starting logged out makes startApp wait for this test's own login, not a flag left by an
        // earlier test.
        UserStore.INSTANCE.setLoggedIn(false);
        PanelSession.open("", "");
        // panel timers left by the apps of earlier tests must not log in during this one
        Schedulers.shutdown();
        Schedulers.start();
        // Installed after the restart, so Schedulers.computation() hands out rxClock for the rest
        // of the test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxClock);
        main = startApp();
    }

    @After
    public void tearDown() {
        // Removes the rxClock hook so later tests get the default computation scheduler.
        RxJavaPlugins.reset();
        System.clearProperty(TycoApi.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void armAwayThenDisarm() throws Exception {
        Activity home = openPanel("1234");
        // The home page fills its fields from separate requests, so all of them are awaited before
        // any is checked.
        await(() -> text(home, R.id.tv_partition_state).equals("Disarmed") && !text(home, R.id.btn_home).isEmpty()
                && !text(home, R.id.tv_alarm).isEmpty() && !text(home, R.id.tv_event).isEmpty() && !text(home, R.id.tv_trouble).isEmpty());
        assertEquals("Panel connected", text(home, R.id.tv_connect_state));
        assertEquals("Back door Burglary", text(home, R.id.tv_alarm));
        assertEquals("2026-12-15 22:10:05", text(home, R.id.tv_alarm_time));
        // only USER events count, the latest (largest number) first
        assertEquals("Ben  Disarmed", text(home, R.id.tv_event));
        assertEquals("2026-12-15 18:30:00", text(home, R.id.tv_event_time));
        assertEquals("Hall sensor Low battery", text(home, R.id.tv_trouble));
        assertEquals("Home", text(home, R.id.btn_home));

        home.findViewById(R.id.btn_away).performClick();
        await(() -> home.findViewById(R.id.btn_away).isActivated());
        await(() -> text(home, R.id.tv_partition_state).equals("Armed away"));
        assertEquals("AWAY", server.partitionState("P1", 1));
        // Arming polls the process status until it completes; two calls match process_polls in
        // PANEL.
        assertEquals(2, server.calls("process_status"));

        home.findViewById(R.id.btn_disarm).performClick();
        await(() -> text(home, R.id.tv_partition_state).equals("Disarmed"));
        assertEquals("DISARM", server.partitionState("P1", 1));
    }

    @Test
    public void wrongUserCodeShowsTheCloudsError() throws Exception {
        // The login screen is opened directly from main rather than through openPanel, so the
        // wrong code can be entered.
        Activity login = startNext(() -> TycoLauncher.launch(main, true));
        // The spinner lists the account's single panel once the cloud has answered.
        await(() -> ((Spinner) login.findViewById(R.id.sp_panel)).getCount() == 1);
        ((EditText) login.findViewById(R.id.et_user_code)).setText("9999");
        login.findViewById(R.id.btn_open).performClick();
        await(() -> text(login, R.id.tv_error).equals("Wrong user code"));
        // A wrong code must start no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRenewedByTheAppsNextLogin() throws Exception {
        Activity home = openPanel("1234");
        await(() -> text(home, R.id.tv_partition_state).equals("Disarmed"));
        // With the tokens expired and the server's partition set to AWAY, the status polls below
        // keep failing.
        server.expireUserTokens();
        server.setPartitionState("P1", 1, "AWAY");
        int polls = server.calls("status");
        // Two more polls without a change show the stale Disarmed state is kept.
        await(() -> server.calls("status") > polls + 1);
        assertEquals("Disarmed", text(home, R.id.tv_partition_state));

        int logins = server.calls("auth");
        // Five minutes on rxClock run the app's timed login, which renews the token; the next poll
        // then shows AWAY.
        rxClock.advanceTimeBy(5, TimeUnit.MINUTES);
        await(() -> server.calls("auth") == logins + 1);
        await(() -> text(home, R.id.tv_partition_state).equals("Armed away"));
    }

    /** Starts the app from its launcher up to the main screen; the account logs in 3 s later. */
    private MainViewActivity startApp() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each launcher step is set up and idled for 2 s so its delayed start of the next screen
        // fires; the loop stops at MainViewActivity's intent, which is then built separately.
        while (!intent.getComponent().getClassName().equals(MainViewActivity.class.getName())) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, intent).setup().get();
        // The login is scheduled on the computation scheduler, so it runs only when rxClock is
        // advanced.
        rxClock.advanceTimeBy(3, TimeUnit.SECONDS);
        await(UserStore.INSTANCE::isLoggedIn);
        return activity;
    }

    /** Opens the panel as the side menu's entry does, with the user code given. */
    private Activity openPanel(String userCode) throws Exception {
        // The false argument is what separates this from the wrong-code test's call.
        Activity login = startNext(() -> TycoLauncher.launch(main, false));
        await(() -> ((Spinner) login.findViewById(R.id.sp_panel)).getCount() == 1);
        ((EditText) login.findViewById(R.id.et_user_code)).setText(userCode);
        // Tapping Open with the code starts the panel's home screen, which is built and returned.
        return startNext(() -> login.findViewById(R.id.btn_open).performClick());
    }

    /** Does what starts a screen, and starts that screen. */
    private static Activity startNext(Runnable action) throws Exception {
        action.run();
        // A one-element array lets the lambda store the intent it takes; getNextStartedActivity
        // removes it from the application's queue.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    /** Runs the main thread (and its clock) until the condition holds; the server answers on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checked before the first sleep, so a condition that already holds returns at once. At
        // most 300 rounds of 10 ms real time and 50 ms of looper time follow, about 3 s real in
        // all.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getText().toString();
    }
}
