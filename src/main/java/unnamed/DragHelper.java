package unnamed;

import android.content.Context;
import android.os.Vibrator;

/** A channel drag from the channel list: a short vibration marks its start; stop ends it. */
public class DragHelper {
    private Vibrator vibrator;

    public void start(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }

    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
