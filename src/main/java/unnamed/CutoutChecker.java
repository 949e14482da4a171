/*
 * Reports whether the main activity's window has a top cutout inset. It answers false before API
 * 28 or when there is no activity instance.
 */
package unnamed;

import android.os.Build;
import android.view.DisplayCutout;

import com.beldevo.network.MainViewActivity;

/**
 * Whether the screen has a cutout (notch) at its top.
 */
public class CutoutChecker {
    public static boolean hasCutout() {
        if (Build.VERSION.SDK_INT < 28 || MainViewActivity.instance == null) {
            return false;
        }
        android.view.WindowInsets insets = MainViewActivity.instance.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null while the view is not attached, which also gives false.
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout != null && cutout.getSafeInsetTop() > 0;
    }
}
