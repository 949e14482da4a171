package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * A screen area whose views are placed at absolute positions, with helpers that add them.
 */
public class BaseView extends AbsoluteLayout {

    public BaseView(Context context) {
        super(context);
    }

    /** Adds a TextView of width x height at (x, y) to parent, showing at most maxLines lines. */
    public TextView addTextView(Context context, ViewGroup parent, String text, int width, int height, int x, int y,
            int maxLines) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setMaxLines(maxLines);
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        parent.addView(view);
        return view;
    }
}
