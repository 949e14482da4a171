package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the screen of the activity that shows playback on while it is attached. */
public class PlaybackController {
    private Activity activity;

    public void attach(Activity activity) {
        detach();
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void detach() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity = null;
        }
    }
}
