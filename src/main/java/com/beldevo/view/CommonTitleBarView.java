package com.beldevo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.comelitgroup.tvtappandroid.R;

/**
 * The title bar of a screen: a left button (d icon, g click), the title (r), a right button (i
 * icon, j shown, k click), a cloud button (m icon, o shown, q click), an unread mark on the left
 * button (f) and a logged-in mark (p). The setters return the bar so they can be chained.
 */
public class CommonTitleBarView extends ConstraintLayout {
    private final ImageView leftButton;
    private final TextView titleView;
    private final ImageView rightButton;
    private final ImageView cloudButton;
    private final View badgeView;
    private final View loginView;

    public CommonTitleBarView(Context context) {
        this(context, null);
    }

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_title_bar, this, true);
        leftButton = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title);
        rightButton = findViewById(R.id.iv_title_right);
        cloudButton = findViewById(R.id.iv_title_cloud);
        badgeView = findViewById(R.id.view_title_badge);
        loginView = findViewById(R.id.iv_title_login);
    }

    public CommonTitleBarView d(Drawable icon) {
        leftButton.setImageDrawable(icon);
        return this;
    }

    public CommonTitleBarView r(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonTitleBarView i(Drawable icon) {
        rightButton.setImageDrawable(icon);
        return this;
    }

    public CommonTitleBarView j(boolean shown) {
        rightButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView m(Drawable icon) {
        cloudButton.setImageDrawable(icon);
        return this;
    }

    public CommonTitleBarView o(boolean shown) {
        cloudButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView f(boolean shown) {
        badgeView.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView p(boolean loggedIn) {
        loginView.setVisibility(loggedIn ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView g(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    public CommonTitleBarView k(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        return this;
    }

    public CommonTitleBarView q(OnClickListener listener) {
        cloudButton.setOnClickListener(listener);
        return this;
    }

    public View getLeftButton() {
        return leftButton;
    }
}
