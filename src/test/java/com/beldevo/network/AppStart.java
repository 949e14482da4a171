/*
 * Follows the app's launch intent through up to ten screens. Each screen is built with Robolectric
 * and the main looper is advanced ten seconds, so timed hand-offs run. Then the activity that
 * screen started becomes the next step. The loop ends when a screen starts nothing, and the last
 * screen built must be MainViewActivity.
 */
package com.beldevo.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a tap on its icon does and follows the screens it opens itself, printing each
 * one and saving a picture of it in target/screens (README: "Start the app"); fails unless the
 * chain ends at the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-land-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The ten-step cap stops a chain that keeps starting screens forever; in that case the
        // tenth screen is the one asserted.
        for (int step = 0; intent != null && step < 10; step++) {
            ComponentName cn = intent.getComponent();
            // A launch intent may carry only an action and categories, so the package manager
            // resolves which activity it names.
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            activity = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            System.out.println("screen " + step + ": " + activity.getClass().getName());
            screenshot(activity);
            // getNextStartedActivity removes the intent it returns; null means this screen started
            // nothing and ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("the launcher chain ends at the main screen", MainViewActivity.class, activity == null ? null : activity.getClass());
    }

    /**
     * A screen whose decor view has no size yet is skipped; a class seen twice overwrites its own
     * PNG.
     */
    private static void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
