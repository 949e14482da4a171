package com.beldevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * The title bar of the app's pages: a back button and the title (android:text of the layout).
 */
public class CommonTitleBarView extends LinearLayout {
    private final TextView titleView;
    private final View backView;

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_bar_blue_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.view_common_title_bar, this, true);
        titleView = findViewById(R.id.tv_title_bar_title);
        backView = findViewById(R.id.tv_title_bar_back);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(values.getText(0));
        values.recycle();
    }

    public CommonTitleBarView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonTitleBarView setLeftClick(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        return this;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
