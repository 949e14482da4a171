package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes of the live view's popups, from the screen's size. */
public class LayoutUtils {
    /** The height of a panel under the windows (portrait): a third of the screen. */
    public static int getHeight(Context context) {
        return longSide(context) / 3;
    }

    /** The width of a side panel (landscape): half the screen's short side. */
    public static int getWidth(Context context) {
        return shortSide(context) / 2;
    }

    /** The height of a window's menu: two thirds of the screen. */
    public static int getPopupHeight(Context context) {
        return longSide(context) / 3 * 2;
    }

    private static int longSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private static int shortSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
