package com.beldevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/** A screen's title bar: a back button and the title. */
public class CommonTitleBarView extends LinearLayout {
    private final Button backButton;
    private final TextView titleView;

    public CommonTitleBarView(Context context) {
        this(context, null);
    }

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setId(R.id.title_bar_back);
        backButton.setText("<");
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public CommonTitleBarView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public CommonTitleBarView setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        return this;
    }
}
