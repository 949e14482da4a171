package com.beldevo.skin.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The playback timeline's rule from positions to times of the day. */
@RunWith(RobolectricTestRunner.class)
public class BackupTimeBarTest {
    private static final long DAY = 1700006400L;

    private long committed;

    private void drag(BackupTimeBar bar, float fromX, float toX) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        for (Object[] step : new Object[][] {{MotionEvent.ACTION_DOWN, fromX}, {MotionEvent.ACTION_MOVE, toX}, {MotionEvent.ACTION_UP, toX}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (Integer) step[0], (Float) step[1], 30, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positionsAreTimesOfTheDayFromTheMarginAtThreeSecondsAPixel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackupTimeBar bar = new BackupTimeBar(activity);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        bar.setSize(800, 64);
        bar.setStartDate(new Date(DAY * 1000L));
        bar.setOnSeekBarChangeListener(new BackupTimeBar.SeekListener() {
            @Override
            public void onPressed(BackupTimeBar backupTimeBar, float xpos, float ypos) {
            }

            @Override
            public void onProgressChanged(BackupTimeBar backupTimeBar, float xpos, float ypos, long progress, int pcount) {
            }

            @Override
            public void onTimeCommitted(BackupTimeBar backupTimeBar, long committedTime, int windowIndex) {
                committed = committedTime;
            }
        });

        // 800 px wide: the day is 28800 px, the margin 100 px; 10:00 scrolled to the margin
        bar.scrollToTime(36000);
        assertEquals(DAY + 36000, bar.getStartTime());
        assertEquals(DAY + 36000 + 600 * 3, bar.getEndTime());

        // the time at the margin when the finger lifts is committed: 80 px to the left is 240 s on
        drag(bar, 400, 320);
        assertEquals(DAY + 36240, committed);
        drag(bar, 400, 500);
        assertEquals(DAY + 35940, committed);

        // the bar does not scroll past the day: its end stays at the right margin, 600 px (30 min) on
        bar.scrollToTime(86400);
        drag(bar, 400, 300);
        assertEquals(DAY + 86400 - 1800, committed);

        // a second finger on the bar and off again: the time at the margin is committed, not 1970
        bar.scrollToTime(36000);
        committed = -1;
        long now = SystemClock.uptimeMillis();
        int shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | 1 << shift, 2},
                {MotionEvent.ACTION_POINTER_UP | 1 << shift, 2}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[step[1]];
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[step[1]];
            for (int i = 0; i < step[1]; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                points[i] = new MotionEvent.PointerCoords();
                points[i].x = 400 + 100 * i;
                points[i].y = 30;
            }
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DAY + 36000, committed);
    }
}
