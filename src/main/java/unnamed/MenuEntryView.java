package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A button drawn as a plain shape (the window menus' entries, drawable/menu_entry_*, and the other
 * screens' shape buttons) with its word, the view's content description, written over it. A word
 * too wide for one line is broken at a space onto two.
 */
public class MenuEntryView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence description = getContentDescription();
        if (description == null) {
            return;
        }
        String word = description.toString();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        paint.setTextSize(size);
        float room = getWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        // one line too wide: broken at the first space from which both lines fit, else where the longer is shortest
        float width = paint.measureText(word);
        int split = -1;
        for (int i = word.indexOf(' '); width > room && i > 0; i = word.indexOf(' ', i + 1)) {
            float longer = Math.max(paint.measureText(word, 0, i), paint.measureText(word, i + 1, word.length()));
            if (longer < width) {
                width = longer;
                split = i;
            }
        }
        String[] lines = split < 0 ? new String[]{word} : new String[]{word.substring(0, split), word.substring(split + 1)};
        // a word wider than the entry, or two lines higher than it, is written smaller
        float height = paint.getFontSpacing() * lines.length;
        float scale = Math.min(1f, Math.min(room / width, (getHeight() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics)) / height));
        paint.setTextSize(size * scale);
        paint.setColor(isEnabled() ? Color.WHITE : 0xFF616161);
        Paint.FontMetrics font = paint.getFontMetrics();
        float spacing = paint.getFontSpacing();
        for (int i = 0; i < lines.length; i++) {
            float centre = getHeight() / 2f + (i - (lines.length - 1) / 2f) * spacing;
            canvas.drawText(lines[i], getWidth() / 2f, centre - (font.ascent + font.descent) / 2f, paint);
        }
    }
}
