package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.beldevo.launch.LaunchApplication;

/**
 * The app's screen mode (landscape, TV, tablet) and system bar sizes.
 */
public class ScreenUtils {
    private static boolean landscape;

    public static boolean isLandscape() {
        return landscape;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public static boolean isTvMode() {
        UiModeManager manager = (UiModeManager) LaunchApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTabletMode() {
        return LaunchApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The width of the screen (its display) in pixels. */
    public static int getScreenWidth() {
        return LaunchApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /** The width of a side panel in landscape: the part of the screen right of a 16:9 video. */
    public static int getLandscapeWidth(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        return Math.max(width - height * 16 / 9, width / 3);
    }

    /** The height of the screen (its display) in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
