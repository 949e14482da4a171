/*
 * Draws up to seven adapter items centred on the current one and turns the wheel by whole rows as
 * the finger drags vertically. Text size is recomputed on each draw from the view height, and
 * rowHeight derives from it, so drag steps follow the last drawn size. setAdapter and
 * setCurrentItem keep currentItem within the adapter's items.
 */
package com.beldevo.tyco.view.pick.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.WheelAdapter;

/**
 * A wheel of choices: the chosen one in the middle, its neighbours above and below; dragging turns
 * it one item per row height. A label follows the chosen text.
 */
public class WheelView extends View {
    private WheelAdapter<?> adapter;
    private String label = "";
    private int textColorOut = Color.GRAY;
    private int textColorCenter = Color.BLACK;
    private float lineSpacingMultiplier = 1.6f;
    private int currentItem;
    /**
     * Y of the last point that moved the wheel; it is reset only after a whole-row step, so
     * partial drags add up.
     */
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Re-clamps the current item to the new adapter's count.
        setCurrentItem(currentItem);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamped to the adapter's items. */
    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no items, any non-negative index is kept until an adapter arrives; otherwise, with
        // 5 items, item 9 gives 4 and item -2 gives 0.
        currentItem = count == 0 ? Math.max(item, 0) : Math.max(0, Math.min(item, count - 1));
        invalidate();
    }

    private float rowHeight() {
        // Uses the text size set by the last onDraw, so before the first draw it is the paint's
        // default size.
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        // Seven rows fill the height: height 700 and multiplier 1.6 give size 62.5 and row height
        // 100, with 12 as the floor.
        paint.setTextSize(Math.max(12f, getHeight() / 7f / lineSpacingMultiplier));
        float middle = getHeight() / 2f;
        for (int offset = -3; offset <= 3; offset++) {
            int index = currentItem + offset;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            paint.setColor(offset == 0 ? textColorCenter : textColorOut);
            String text = String.valueOf(adapter.getItem(index)) + (offset == 0 ? label : "");
            // Adding a third of the text size to the baseline lowers the glyphs so they sit near
            // each row's centre line.
            canvas.drawText(text, getWidth() / 2f, middle + offset * rowHeight() + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            // Claiming the down event is what lets the following move events arrive here.
            return true;
        }
        // The row-height check keeps a zero row height (multiplier 0) from being divided by.
        if (event.getAction() == MotionEvent.ACTION_MOVE && rowHeight() > 0) {
            // Truncates toward zero: with row height 100, a drag up of 250 pixels moves 2 items
            // forward, while a drag down of 90 moves none yet.
            int rows = (int) ((lastY - event.getY()) / rowHeight());
            if (rows != 0) {
                setCurrentItem(currentItem + rows);
                lastY = event.getY();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
