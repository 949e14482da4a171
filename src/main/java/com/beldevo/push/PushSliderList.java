package com.beldevo.push;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows slide open to show their buttons. With setNeedResetHeight(true) it is as
 * tall as its rows, for use inside a scroll view.
 */
public class PushSliderList extends ListView {
    private boolean needResetHeight;

    public PushSliderList(Context context) {
        super(context);
    }

    public PushSliderList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedResetHeight(boolean needResetHeight) {
        this.needResetHeight = needResetHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needResetHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
