package unnamed;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts at the position set with setGravity.
 */
public class ToastUtils {
    private static Application app;
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application application) {
        app = application;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(String text) {
        ThreadUtils.runOnUi(() -> {
            Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        });
    }

    public static void showResId(int resId) {
        show(app.getString(resId));
    }

    public static void show(Context context, String text) {
        show(text);
    }

    public static void showShort(int resId) {
        showResId(resId);
    }

    public static void showToast(int resId) {
        showResId(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showText(String text) {
        show(text);
    }
}
