/*
 * Keeps one Application, set by init or taken from the first screen context given to show(Context,
 * String), and turns every show variant into show(String). That call builds a short toast on the
 * application context and places it at the gravity and offsets from setGravity. The resource-id
 * variants read their text through that Application, so it must be set before they are called.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts at the position set with setGravity.
 */
public class ToastUtils {
    private static Application app;
    /**
     * -1 marks that setGravity was never called, so show leaves the toast at the system's default
     * position.
     */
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
        // The text is fixed when show is called, but gravity and offsets are read only when the
        // Runnable runs.
        ThreadUtils.runOnUi(() -> {
            Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        });
    }

    /** A toast of a screen: it works before init too, with that screen's context. */
    public static void show(android.content.Context context, String text) {
        // Fills app only when none is set yet; a later init still replaces it.
        if (app == null && context != null) {
            app = (Application) context.getApplicationContext();
        }
        show(text);
    }

    public static void showResId(int resId) {
        // With app still null, this call throws a NullPointerException.
        show(app.getString(resId));
    }

    public static void showRes(int resId) {
        showResId(resId);
    }

    public static void showShort(int resId) {
        showResId(resId);
    }

    public static void showToast(int resId) {
        showResId(resId);
    }

    public static void showToastResId(int resId) {
        showResId(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showToastText(String text) {
        show(text);
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

}
