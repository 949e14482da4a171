/*
 * Tests the panel home page's polling against a local panel server that counts calls per endpoint.
 * setUp logs in automatically with saved credentials and opens a panel before each test, so the
 * view model starts with an open session. Time is driven by advance, which moves the main looper's
 * clock and then gives the server's answers real time to arrive. tearDown cancels the polling job
 * and clears the base URL property so the next test gets a new server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldevo.launch.LaunchApplication;
import com.beldevo.stubs.StandInPanelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The polling rules of the panel home page: the first poll 3 s after the start, one loop however
 * often it is started, and no status poll while a change waits for its process.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelHomeViewModelTest {
    /**
     * One account, one panel P1 with user code 1234 and one partition; setUp opens P1 with that
     * code, and the session token is set to the listed version 8.0.
     */
    private static final String PANEL = "{\"port\":0,\"rest_versions\":[\"8.0\"],"
            + "\"accounts\":[{\"user_name\":\"anna\",\"password\":\"secret\"}],"
            + "\"panels\":[{\"panel_serial\":\"P1\",\"user_codes\":[\"1234\"],\"connected\":true,"
            + "\"partitions\":[{\"id\":1,\"state\":\"DISARM\"}],\"panel_info\":{\"manufacturer\":\"DSC\"}}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInPanelServer server;
    private PanelHomeViewModel vm;

    @Before
    public void setUp() throws Exception {
        File file = new File(Files.createTempDirectory("panel").toFile(), "panel-server.json");
        Files.write(file.toPath(), PANEL.getBytes(StandardCharsets.UTF_8));
        server = StandInPanelServer.start(file);
        // The API reads its base URL from this property, so it must be set after the server has
        // started and knows its URL.
        System.setProperty(TycoApi.BASE_URL_PROPERTY, server.url());
        // autoLogin uses these saved credentials, which match the server's account.
        PrefsReader.put("TycoSystemUserInfo", "{\"userName\":\"anna\",\"password\":\"secret\"}");
        // Cleared first so the wait below can only pass once autoLogin has logged in.
        UserStore.INSTANCE.setLoggedIn(false);
        PanelApi.AuthState.setSessionToken("8.0");
        LaunchApplication.autoLogin((LaunchApplication) app);
        await(UserStore.INSTANCE::isLoggedIn);
        new PanelLoginViewModel().openPanel("P1", "1234");
        await(PanelSession::isOpen);
        vm = new PanelHomeViewModel();
    }

    @After
    public void tearDown() {
        // The polling job is cancelled so it cannot keep calling a stopped server.
        if (vm.trackedJob() != null) {
            vm.trackedJob().cancel(null);
        }
        System.clearProperty(TycoApi.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void pollsEveryThreeSecondsInOneLoop() throws Exception {
        vm.startTimer(app);
        // At 2900 ms there has been no status call yet.
        advance(2900);
        assertEquals(0, server.calls("status"));
        // A second start 2900 ms in; after 200 ms more, at 3100 ms, there is still no status call.
        vm.startTimer(app);
        advance(200);
        assertEquals(0, server.calls("status"));
        // 2900 + 200 + 2800 = 5900 ms in all; by then there is exactly one call to each endpoint,
        // so only one loop has polled, and only once.
        advance(2800);
        await(() -> server.calls("events") == 1);
        assertEquals(1, server.calls("status"));
        assertEquals(1, server.calls("panel_info"));
        assertEquals(1, server.calls("alarms"));
        assertEquals(1, server.calls("troubles"));
        // The home label is set from the first round's answers.
        assertEquals("Stay", vm.getPanelLabel().getValue());
    }

    @Test
    public void noStatusPollWhileAChangeWaitsForItsProcess() throws Exception {
        // A non-empty process token means a change is still waiting.
        vm.setProcessToken("pt-waiting");
        vm.startTimer(app);
        advance(3000);
        await(() -> server.calls("events") == 1);
        // The round runs, as the events call shows, but skips status.
        assertEquals(0, server.calls("status"));
        // An empty token clears the wait, so the next round, 3000 ms later, polls status.
        vm.setProcessToken("");
        advance(3000);
        await(() -> server.calls("status") == 1);
    }

    /** Moves the main thread's clock on and lets the server answer what it was asked meanwhile. */
    private static void advance(long millis) throws InterruptedException {
        // The clock moves first so timers fire; the real sleep then gives the server's threads
        // time to answer, and the second idle delivers those answers on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 300 times, 10 ms apart, about 3 s in all, running the main looper each time,
     * and fails if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}
