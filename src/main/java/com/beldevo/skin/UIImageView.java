/*
 * Shows one picture normally and another while pressed: setImages puts both into a
 * StateListDrawable, and the constructor makes the view clickable so it receives the pressed
 * state.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** An image button of the skin: one picture, another while pressed. */
public class UIImageView extends ImageView {
    public UIImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    public void setImages(int normalRes, int pressedRes) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), pressedRes));
        // The empty state set matches any state, so it must go last or it would hide the pressed
        // picture.
        states.addState(new int[0], ContextCompat.getDrawable(getContext(), normalRes));
        setImageDrawable(states);
    }
}
