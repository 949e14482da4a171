/*
 * Drives the app's launch under Robolectric by building whichever activity each started intent
 * names, from the launcher through the splash to the main screen. At each hop it checks that the
 * alarm XML put on the launcher intent is passed on as JSON. Application state lasts for the whole
 * test, so a second launch sees what the first run stored. The remaining tests call the message
 * parser on a bare MainActivity and GlobalUnit's launch-count and first-login helpers directly.
 */
package com.beldevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.GlobalUnit;

/**
 * The app's start as Android runs it: the launcher, the splash, and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {
    /**
     * A motion alarm with two channel items; the parser test swaps the type for ipd to show that
     * only the motion alarm is cut to one item.
     */
    private static final String ALARM = "<DevAlarm><devId>7</devId><devName>Gate</devName><eventType>motion</eventType>"
            + "<time>2026-12-16 10:00:00</time><item><chlId>1</chlId><chlName>Cam 1</chlName></item>"
            + "<item><chlId>2</chlId><chlName>Cam 2</chlName></item></DevAlarm>";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the intent names, lets its posted work run, and returns it. */
    private Activity start(Intent intent) throws Exception {
        // The intent must carry an explicit component; asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The main looper is paused, so posted work only runs here; two simulated seconds also
        // fire delayed posts, so a screen that starts the next one after a delay has done so
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private Intent launchIntent() {
        // Resolves the manifest's launcher activity; without one this is null and putExtra throws
        // NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("msg_data", ALARM);
        return intent;
    }

    private static void assertAlarm(Intent intent) {
        assertEquals("DevAlarm", intent.getStringExtra("AlarmType"));
        JsonObject alarm = JsonParser.parseString(intent.getStringExtra("AlarmData")).getAsJsonObject();
        assertEquals("Gate", alarm.get("devName").getAsString());
        // a motion alarm keeps only its first source
        assertEquals(1, alarm.getAsJsonArray("items").size());
    }

    @Test
    public void firstRunGoesThroughTheSplashAndLaterRunsStraightToTheMainScreen() throws Exception {
        Activity launcher = start(launchIntent());
        assertTrue(launcher instanceof MainActivity);
        // Takes the first intent this activity started; if it started none this is null and the
        // next line fails.
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), splash.getComponent().getClassName());
        assertAlarm(splash);

        Intent main = shadowOf(start(splash)).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
        assertAlarm(main);
        MainViewActivity mainView = (MainViewActivity) start(main);
        assertEquals("DevAlarm", mainView.alarmType);
        assertTrue(LaunchAppInitialized());

        // the next launch finds the saved screen size and skips the splash
        Intent next = shadowOf(start(launchIntent())).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        assertAlarm(next);
    }

    private static boolean LaunchAppInitialized() {
        return com.beldevo.launch.LaunchApplication.getInstance().appInitialized;
    }

    @Test
    public void parseMessageReadsAlarmsAndAnnouncementsAndIgnoresOtherTypes() throws Exception {
        // Created with new, so no lifecycle runs: parseMessage must work without onCreate, and it
        // sets alarmType itself.
        MainActivity activity = new MainActivity();
        String multi = ALARM.replace("motion", "ipd");
        assertEquals(2, JsonParser.parseString(activity.parseMessage(multi)).getAsJsonObject().getAsJsonArray("items").size());

        JsonObject ad = JsonParser.parseString(activity.parseMessage("<ADMsg><title>News</title><content>Update</content></ADMsg>")).getAsJsonObject();
        assertEquals("ADMsg", activity.alarmType);
        assertEquals("News", ad.get("title").getAsString());

        // An unknown root element yields an empty string rather than JSON.
        assertEquals("", activity.parseMessage("<Other><x>1</x></Other>"));
    }

    @Test
    public void launchCountAndFirstLogonFlag() {
        int first = GlobalUnit.getLaunchCount(app);
        // Each call advances the stored count, so the second call returns one more than the first.
        assertEquals(first + 1, GlobalUnit.getLaunchCount(app));

        android.content.SharedPreferences prefs = app.getSharedPreferences("check", 0);
        assertFalse("false".equals(prefs.getString("FirstLoginApp1", "")));
        // Stores the string false, which is what the read below compares.
        GlobalUnit.markFirstLoginDone(prefs);
        assertEquals("false", prefs.getString("FirstLoginApp1", ""));
    }
}
