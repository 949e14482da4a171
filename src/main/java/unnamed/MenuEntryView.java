package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An entry of the window menus (video_menu_view, video_menu_view_land): its picture, a plain shape
 * (drawable/menu_entry_*), with its word, the entry's content description, written over it.
 */
public class MenuEntryView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        paint.setTextSize(size);
        // a word wider than the entry is written smaller
        float room = getWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        float width = paint.measureText(word, 0, word.length());
        if (width > room) {
            paint.setTextSize(size * room / width);
        }
        paint.setColor(isEnabled() ? Color.WHITE : 0xFF616161);
        Paint.FontMetrics font = paint.getFontMetrics();
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - font.ascent - font.descent) / 2f, paint);
    }
}
