package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The strength bar of a new password: level 0 (empty) to 5 (strongest) drawn as a row of bars,
 * as many lit as the level's share of the bars. setLevelNum1 sets how many bars there are.
 */
public class PasswordLevelView extends View {
    public static final int MAX_LEVEL = 5;
    private static final int[] COLORS = {0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff7cb342, 0xff43a047};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private int barCount = 4;

    public PasswordLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        invalidate();
    }

    public void setLevelNum1(int barCount) {
        this.barCount = Math.max(1, barCount);
        invalidate();
    }

    /** How many bars are lit: a level's share of the bars, at least one for any level above 0. */
    public int getLitBars() {
        return level == 0 ? 0 : Math.max(1, level * barCount / MAX_LEVEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getHeight() / 2f;
        float width = (getWidth() - gap * (barCount - 1)) / barCount;
        int lit = getLitBars();
        for (int i = 0; i < barCount; i++) {
            paint.setColor(i < lit ? COLORS[Math.max(0, level - 1)] : 0xffdddddd);
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
