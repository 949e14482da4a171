package unnamed;

import android.app.Activity;
import android.view.View;

/** The alarm panels' quick panel, opened from the live view's quick-panel icon. */
public class QuickPanelHelper {
    private boolean opened;

    public void open(Activity activity, View anchor) {
        opened = true;
        TycoLauncher.launch(activity, false);
    }

    /** Forgets that the quick panel was opened (the live view's state is reset). */
    public void reset() {
        opened = false;
    }
}
