package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch: a tap turns it over, then reaches the click listener; with the
 * automatic switching off, a tap only reaches the listener, which sets the state itself.
 */
public class CustomSwitch extends SwitchCompat {
    private boolean autoSwitch = true;

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableAutoSwitch(boolean enable) {
        autoSwitch = enable;
    }

    @Override
    public void toggle() {
        if (autoSwitch) {
            super.toggle();
        }
    }
}
