package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A check box drawn as an image: a tap turns it on or off (its selected state picks the picture)
 * and tells the listener; check and uncheck set it without telling.
 */
public class ClickImageView extends ImageView {
    public interface OnSelectListener {
        void onSelect(android.view.View v, boolean isSelected);
    }

    private OnSelectListener listener;

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setSelected(!isSelected());
            if (listener != null) {
                listener.onSelect(this, isSelected());
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void check() {
        setSelected(true);
    }

    public void uncheck() {
        setSelected(false);
    }
}
