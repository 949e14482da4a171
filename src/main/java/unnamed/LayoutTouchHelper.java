/*
 * Turns touches on one target view into zoom, focus and stop calls on a LayoutTouchListener.
 * build() creates the pinch and double-tap detectors, and show() installs a touch handler that
 * feeds each event to both of them. hide() removes the handler, and attachTo() moves it to another
 * view while keeping the shown state. build() must run before a shown target gets its first touch,
 * because the handler uses both detectors.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Reads zoom and focus gestures over a video window while it is shown: a pinch outwards zooms
 * in, inwards zooms out, a double tap focuses once, and lifting the finger stops the move.
 */
public class LayoutTouchHelper {
    private final Context context;
    private View target;
    private LayoutTouchListener listener;
    /**
     * True while the touch handler is installed on target. It stops show() from installing twice
     * and tells attachTo() whether to move the handler.
     */
    private boolean showing;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public LayoutTouchHelper(Context context, View target, LayoutTouchListener listener) {
        this.context = context;
        this.target = target;
        this.listener = listener;
    }

    public LayoutTouchHelper build() {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Runs on each step of a pinch, so one pinch makes many calls. A factor of 1.2
                // zooms in, 0.8 zooms out, and exactly 1 makes no call.
                if (listener != null && detector.getScaleFactor() != 1f) {
                    listener.onLayoutZoomInOrOut(detector.getScaleFactor() > 1f, false);
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onLayoutZoomInOrOut(false, true);
                }
                return true;
            }
        });
        return this;
    }

    public void setTouchListener(LayoutTouchListener listener) {
        this.listener = listener;
    }

    /** The window the gestures are read over (the popup's anchor). */
    public void attachTo(View view) {
        if (showing && target != null) {
            target.setOnTouchListener(null);
        }
        target = view;
        if (showing) {
            // Cleared first because show() returns at once while showing is true.
            showing = false;
            show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        if (target == null || showing) {
            return;
        }
        showing = true;
        target.setOnTouchListener((v, event) -> {
            scaleDetector.onTouchEvent(event);
            tapDetector.onTouchEvent(event);
            // ACTION_UP comes only when the last finger lifts, so a two-finger pinch reports the
            // stop once.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                listener.onLayoutTouchActionUp();
            }
            // Returning true consumes every touch, so the target's own click handling gets none
            // while the handler is shown.
            return true;
        });
    }

    public void hide() {
        if (target != null && showing) {
            target.setOnTouchListener(null);
        }
        showing = false;
    }
}
