/*
 * Title bar that inflates common_title_layout and fills it from XML attributes: center text,
 * optional left and right icons, and optional custom layouts placed in left and right containers.
 * The constructor reads the attributes before inflating because inflateViews uses the values read.
 * Clicks on the text and both icons go through onClick to a CustomListener, whose methods do
 * nothing by default; setOnCustomListener swaps it.
 */
package com.beldevo.network;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;


public class CommonTitleView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private ConstraintLayout titleParent;
    private ImageView leftIcon, rightIcon;
    private ImageView leftRedDot, rightRedDot;
    private TextView titleText;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;

    private String titleString;
    private int leftIconResId, rightIconResId;
    private int leftLayoutResId, rightLayoutResId;
    /**
     * Starts as a do-nothing listener so onClick never sees null. setOnCustomListener ignores null
     * to keep that true.
     */
    public CustomListener customListener = new CustomListener();

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        inflateViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Indices 0 to 4 are positions in R.styleable.CommonTitleView and must follow that
        // array's order. A resource id of 0 means the attribute was not set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        if (array != null) {
            rightIconResId = array.getResourceId(3, 0);
            leftIconResId = array.getResourceId(2, 0);
            titleString = array.getString(4);
            rightLayoutResId = array.getResourceId(1, 0);
            leftLayoutResId = array.getResourceId(0, 0);
        }
        array.recycle();
    }

    private void inflateViews() {
        LayoutInflater.from(context).inflate(R.layout.common_title_layout, this);
        titleParent = findViewById(R.id.cl_title_parent);
        leftIcon = findViewById(R.id.iv_left_arrow);
        leftRedDot = findViewById(R.id.iv_left_red);
        titleText = findViewById(R.id.tv_center_title);
        rightIcon = findViewById(R.id.iv_right);
        rightRedDot = findViewById(R.id.iv_right_red);
        leftContainer = findViewById(R.id.fl_left_custom_container);
        rightContainer = findViewById(R.id.fl_right_custom_container);
        titleText.setText(titleString);
        // An id of 0 means unset, so that icon keeps the visibility given in the layout.
        if (leftIconResId != 0) {
            leftIcon.setImageResource(leftIconResId);
            leftIcon.setVisibility(VISIBLE);
        }
        if (rightIconResId != 0) {
            rightIcon.setImageResource(rightIconResId);
            rightIcon.setVisibility(VISIBLE);
        }
        if (leftLayoutResId != 0) {
            leftContainer.setVisibility(VISIBLE);
            // Inflated with the container as parent but not attached, so the root gets FrameLayout
            // params from its XML. That makes the cast work before gravity is set and the view is
            // added.
            View leftView = LayoutInflater.from(context).inflate(leftLayoutResId, leftContainer, false);
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftView.getLayoutParams();
            leftParams.gravity = Gravity.CENTER_VERTICAL;
            leftContainer.addView(leftView, leftParams);
        }
        if (rightLayoutResId != 0) {
            rightContainer.setVisibility(VISIBLE);
            View rightView = LayoutInflater.from(context).inflate(rightLayoutResId, rightContainer, false);
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightView.getLayoutParams();
            rightParams.gravity = Gravity.CENTER_VERTICAL;
            rightContainer.addView(rightView, rightParams);
        }
        titleText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    public void setText(String title) {
        titleText.setText(title);
    }

    public void setLeftDrawable(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setOnCustomListener(CustomListener listener) {
        if (listener != null) {
            this.customListener = listener;
        }
    }

    @Override
    public View getRootView() {
        return titleParent;
    }

    public View getLeftCustomContainerView() {
        return leftContainer;
    }

    public View getRightCustomContainerView() {
        return rightContainer;
    }

    public void enableTitleMarquee() {
        // The marquee scrolls only while the text is selected, and a repeat limit of -1 makes it
        // repeat without end.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setHorizontallyScrolling(true);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Each branch hands the listener the clicked view. The text gets the title callback and
        // the icons get the left and right callbacks.
        if (v == titleText) {
            customListener.onTitleClick(v);
        } else if (v == leftIcon) {
            customListener.onLeftClick(leftIcon);
        } else if (v == rightIcon) {
            customListener.onRightClick(rightIcon);
        }
    }

    public static class CustomListener {
        public void onTitleClick(View v) {
        }

        public void onLeftClick(View v) {
        }

        public void onRightClick(View v) {
        }
    }
}
