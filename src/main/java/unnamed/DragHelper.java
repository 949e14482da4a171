package unnamed;

import android.content.Context;
import android.os.Vibrator;

/** A channel drag from the channel list: a short vibration marks its start; stop ends it. */
public class DragHelper {
    private boolean dragging;

    public void start(Context context) {
        dragging = true;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }

    public void stop() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }
}
