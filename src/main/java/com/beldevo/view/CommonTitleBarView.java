package com.beldevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import unnamed.MenuEntryView;

/**
 * The title bar of a screen: a back button, the title and a right button (an icon or a text); the
 * live view's bar also has a cloud button, an unread mark on the back button and a logged-in mark.
 * The buttons write their words (content descriptions) over their shapes.
 * The live view sets them by short names (d back icon, g back click, r title, i/j/k right icon,
 * shown, click, m/o/q the same for the cloud button, f unread mark, p logged-in mark).
 */
public class CommonTitleBarView extends RelativeLayout {
    public final ImageView backView;
    public final TextView titleView;
    public final ImageView rightView;
    /** A right button with a text instead of an icon (empty until a screen sets its text). */
    public final TextView rightButton;
    private final ImageView cloudButton;
    private final View badgeView;
    private final View loginView;

    public CommonTitleBarView(Context context) {
        this(context, null);
    }

    public CommonTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(R.id.common_title_bar);
        }
        // a background the layout gives (the live view's dark bar) stays, with a light title on it
        boolean given = getBackground() != null;
        if (!given) {
            setBackgroundColor(getResources().getColor(R.color.common_title_bar_bg));
        }
        backView = new MenuEntryView(context, null);
        backView.setId(R.id.title_bar_back);
        backView.setImageResource(R.drawable.common_icon_back);
        LayoutParams back = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        back.addRule(ALIGN_PARENT_START);
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        back.setMarginStart(gap);
        addView(backView, back);
        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setTextColor(getResources().getColor(given ? R.color.live_text : R.color.common_text_black));
        TypedArray text = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(text.getText(0));
        text.recycle();
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        title.addRule(CENTER_IN_PARENT);
        addView(titleView, title);
        rightView = new MenuEntryView(context, null);
        rightView.setId(R.id.title_bar_right);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_END);
        right.setMarginEnd(gap);
        addView(rightView, right);
        rightButton = new TextView(context);
        rightButton.setId(R.id.title_right_button);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextColor(getResources().getColor(R.color.common_text_black));
        addView(rightButton, right);
        cloudButton = new MenuEntryView(context, null);
        cloudButton.setId(R.id.iv_title_cloud);
        cloudButton.setVisibility(GONE);
        LayoutParams cloud = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cloud.addRule(START_OF, R.id.title_bar_right);
        cloud.setMarginEnd(gap);
        addView(cloudButton, cloud);
        badgeView = new View(context);
        badgeView.setBackgroundColor(getResources().getColor(R.color.common_button_click));
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(12, 12));
        loginView = new View(context);
        loginView.setBackgroundColor(getResources().getColor(R.color.common_button_click));
        loginView.setVisibility(GONE);
        LayoutParams login = new LayoutParams(12, 12);
        login.addRule(ALIGN_PARENT_BOTTOM);
        login.addRule(ALIGN_PARENT_END);
        addView(loginView, login);
    }

    /** Shows or hides the back button, the title and the right button (gone when false). */
    public CommonTitleBarView setButtonsVisible(boolean back, boolean title, boolean right) {
        backView.setVisibility(back ? View.VISIBLE : View.GONE);
        titleView.setVisibility(title ? View.VISIBLE : View.GONE);
        rightView.setVisibility(right ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonTitleBarView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonTitleBarView setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        return this;
    }

    public CommonTitleBarView setOnRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
        return this;
    }

    public ImageView getRightView() {
        return rightView;
    }

    public void setRightDrawable(Drawable drawable) {
        rightView.setImageDrawable(drawable);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public CommonTitleBarView setBackIcon(Drawable icon) {
        backView.setImageDrawable(icon);
        return this;
    }

    public CommonTitleBarView setRightIcon(Drawable icon) {
        setRightDrawable(icon);
        return this;
    }

    public CommonTitleBarView setRightShown(boolean shown) {
        rightView.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView setCloudIcon(Drawable icon) {
        cloudButton.setImageDrawable(icon);
        return this;
    }

    public CommonTitleBarView setCloudShown(boolean shown) {
        cloudButton.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView setBadgeShown(boolean shown) {
        badgeView.setVisibility(shown ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView setLoginShown(boolean loggedIn) {
        loginView.setVisibility(loggedIn ? VISIBLE : GONE);
        return this;
    }

    public CommonTitleBarView setOnCloudClickListener(OnClickListener listener) {
        cloudButton.setOnClickListener(listener);
        return this;
    }

    public View getLeftButton() {
        return backView;
    }
}
