/*
 * Draws the scanner overlay into a real bitmap under native graphics, then checks pixel colours
 * inside and outside the framing rectangle and steps the scan line through repeated draws.
 */
package com.beldevo.network.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.comelitgroup.tvtappandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CameraHelper;
import unnamed.GlobalUnit;

/** The QR scanner's overlay: the screen darkened outside the framing square, and the scan line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewfinderViewTest {

    @Test
    public void theOverlayDarkensAllButTheFrameAndItsScanLineBouncesInside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The framing rectangle comes from these static screen sizes: a 300-pixel square centred
        // in 800 by 480 gives left (800-300)/2 = 250 and top (480-300)/2 = 90.
        GlobalUnit.screenWidth = 800;
        GlobalUnit.screenHeight = 480;
        Rect frame = CameraHelper.getInstance().getFramingRect();
        assertEquals(new Rect(250, 90, 550, 390), frame);
        ViewfinderView view = new ViewfinderView(activity, null);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));

        int mask = activity.getColor(R.color.viewfinder_mask);
        assertEquals(mask, bitmap.getPixel(10, 10));
        assertEquals(mask, bitmap.getPixel(700, 400));
        assertEquals(0, bitmap.getPixel(400, 240));
        // One pixel inside the frame's top-left corner holds the frame's own colour.
        assertEquals(activity.getColor(R.color.blue_6), bitmap.getPixel(251, 91));

        assertEquals(frame.top + 5, view.scanLine);
        int lowest = view.scanLine;
        // Moving 5 at a time from 95, the line reaches the bottom at 390 after 59 draws, so 100
        // draws are enough to see it turn; lowest keeps the largest y reached.
        for (int i = 0; i < 100; i++) {
            view.onDraw(new Canvas(bitmap));
            lowest = Math.max(lowest, view.scanLine);
        }
        assertEquals(frame.bottom, lowest);
        int before = view.scanLine;
        view.onDraw(new Canvas(bitmap));
        assertEquals(before - 5, view.scanLine);
    }
}
