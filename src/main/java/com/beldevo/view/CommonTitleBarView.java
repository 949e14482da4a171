package com.beldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * A screen's title bar: a back button, the title and a text button on the right
 * (R.id.title_right_button).
 */
public class CommonTitleBarView extends FrameLayout {
    private final View backView;
    private final TextView titleView;

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_common_title_bar, this);
        backView = findViewById(R.id.title_bar_back);
        titleView = findViewById(R.id.title_bar_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
