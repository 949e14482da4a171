package com.beldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * A screen's title bar: a back button and the title.
 */
public class CommonTitleBarView extends LinearLayout {
    private final ImageView back;
    private final TextView title;

    public CommonTitleBarView(Context context) {
        this(context, null);
    }

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        back = new ImageView(context);
        back.setId(R.id.title_bar_back);
        back.setImageResource(R.drawable.ic_title_bar_back);
        back.setContentDescription(context.getString(R.string.title_bar_back));
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        addView(back, new LayoutParams(size, size));
        title = new TextView(context);
        title.setId(R.id.title_bar_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public CommonTitleBarView setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CommonTitleBarView setOnBackClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
        return this;
    }
}
