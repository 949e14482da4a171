package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/** A rounded box with a border: the frame of drop-down fields and their lists. */
public class StrokedImageView extends ImageView {
    private int strokeWidth = 2;

    public StrokedImageView(Context context) {
        super(context);
    }

    /** Border colour, fill colour, fill alpha (0-255) and corner radius in pixels. */
    public void setStyle(int strokeColor, int fillColor, int alpha, int radius) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.argb(alpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
        box.setStroke(strokeWidth, strokeColor);
        box.setCornerRadius(radius);
        setBackground(box);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
