/*
 * Checks that TestActivity.launch starts the screen in a new task, and that the landscape bottom
 * bar is added once and removed again as the orientation changes.
 */
package com.beldevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The test screen opens from launch() and keeps one landscape bottom bar however often it turns. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void launchOpensTheScreenWhichShowsOneBottomBarInLandscape() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch comes from the Application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity, hence the flag
        // check below.
        TestActivity.launch(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class, started).setup();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Landscape, portrait, landscape: the bar must be dropped on the portrait turn and not
        // stacked, so ending in landscape leaves exactly two children, one of them the bar.
        for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT,
                Configuration.ORIENTATION_LANDSCAPE}) {
            config.orientation = orientation;
            screen.configurationChange(config);
        }
        assertEquals(2, screen.get().rootLayout.getChildCount());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.configurationChange(config);
        // Portrait removes the bar again, leaving a single child.
        assertEquals(1, screen.get().rootLayout.getChildCount());
    }
}
