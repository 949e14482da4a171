package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** The base of the app's page views; h0 places a view. */
public class BaseView {
    /** Gives view the size width x height at x, y of its parent (by its margins). */
    public static void h0(View view, int width, int height, int x, int y) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = x;
            ((ViewGroup.MarginLayoutParams) params).topMargin = y;
        }
        view.setLayoutParams(params);
    }
}
