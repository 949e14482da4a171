package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ToolBar;

/** A tool button of a bar: a tap tells the bar's listener its id; a disabled one is dimmed and ignores taps. */
public class SelectImageView extends ImageView {
    private ToolBar.Listener callback;

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onToolClick(getId());
            }
        });
    }

    public void setCallback(ToolBar.Listener callback) {
        this.callback = callback;
    }

    public void enableButton() {
        setButtonEnabled(true);
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
