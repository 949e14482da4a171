package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beldevo.tyco.ui.PanelLoginActivity;
import com.beldevo.tyco.ui.PanelMainActivity;
import com.comelitgroup.tvtappandroid.R;

/**
 * Entry of the alarm-panel module (side menu, panel icons of the live view).
 */
public class TycoLauncher {
    /**
     * Needs the panel-cloud account logged in (LaunchApplication logs in the saved one). Shows the
     * panel already open, unless choosePanel asks for the panel choice and user code again.
     */
    public static void launch(Context context, boolean choosePanel) {
        if (!UserStore.INSTANCE.isLoggedIn()) {
            ToastUtils.showResId(R.string.tyco_login_first);
            return;
        }
        Class<?> screen = !choosePanel && PanelSession.isOpen() ? PanelMainActivity.class : PanelLoginActivity.class;
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
