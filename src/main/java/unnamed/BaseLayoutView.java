package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * A view laid out with absolute positions, with helpers that add children at given bounds (width,
 * height, x, y in pixels) and move them later.
 */
public class BaseLayoutView extends AbsoluteLayout {

    public BaseLayoutView(Context context) {
        super(context);
    }

    /** Adds a text view to parent at the bounds, showing at most maxLines lines of text. */
    public TextView addTextView(Context context, ViewGroup parent, String text, int width, int height, int x, int y, int maxLines) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setMaxLines(maxLines);
        parent.addView(view, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return view;
    }

    /** Adds an empty absolute layout to parent at the bounds. */
    public AbsoluteLayout createLayout(Context context, ViewGroup parent, int width, int height, int x, int y) {
        AbsoluteLayout layout = new AbsoluteLayout(context);
        parent.addView(layout, new AbsoluteLayout.LayoutParams(width, height, x, y));
        return layout;
    }

    /** Moves and resizes a child of an absolute layout; a null view is left alone. */
    public void setViewBounds(View view, int width, int height, int x, int y) {
        if (view == null) {
            return;
        }
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
    }
}
