/*
 * Runs RegisterPresenter.register for an account and records which RegisterView callback it
 * reaches, with the cloud's answer written beforehand into a temporary folder named by the system
 * property "stubs.data". setUp makes a fresh folder per test and tearDown clears the property.
 * check writes cloud.json, then pumps the main looper until a callback lands and insists on
 * exactly one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The account check before registering, through its real model against the cloud stand-in: no
 * login screen of the app calls it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest {
    private File data;

    @Before
    public void setUp() throws Exception {
        // A new folder per test keeps one test's accounts.json and cloud.json out of the next.
        data = Files.createTempDirectory("cloud").toFile();
        System.setProperty("stubs.data", data.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.data");
    }

    /** What the registration screen heard after the cloud gave this answer (null: none). */
    private String check(String answer) throws Exception {
        // Defaults to the account the first test lists in accounts.json.
        return check(answer, "ann@example.com");
    }

    /** What the registration screen heard when it checked this account. */
    private String check(String answer, String account) throws Exception {
        // A null answer writes "{}", which has no entry for the action; the second test expects
        // that to come back as the "-1 no cloud data" error. Otherwise an answer such as
        // {"code":1002,...} is written as {"<ACTION>":{"code":1002,...}}.
        Files.writeString(new File(data, "cloud.json").toPath(),
                answer == null ? "{}" : "{\"" + RegisterModelImpl.ACTION + "\":" + answer + "}");
        List<String> heard = new ArrayList<>();
        RegisterView screen = new RegisterView() {
            @Override
            public void onAccountExist() {
                heard.add("exists");
            }

            @Override
            public void onAccountAvailable() {
                heard.add("available");
            }

            @Override
            public void onRegisterError(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        };
        new RegisterPresenter(screen).register(account);
        // Waits at most 250 rounds of 20 ms, about 5 s, idling the main looper each round so
        // callbacks posted to it run; it stops at the first one heard.
        for (int i = 0; i < 250 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void theScreenHearsWhetherTheAccountExists() throws Exception {
        Files.writeString(new File(data, "accounts.json").toPath(), "[\"ann@example.com\"]");
        assertEquals("exists", check(null, "ann@example.com"));
        assertEquals("available", check(null, "bob@example.com"));
    }

    @Test
    public void errorsReachTheScreenWithTheirCodeAndMessage() throws Exception {
        assertEquals("1002 account locked", check("{\"code\":1002,\"msg\":\"account locked\"}"));
        assertTrue(check(null).startsWith("-1 no cloud data for " + RegisterModelImpl.ACTION));
        // A success code with no data still reaches onRegisterError, with code -1.
        assertEquals("-1 no data in the answer", check("{\"code\":0}"));
    }
}
