package com.beldevo.skin;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** A list row that slides sideways to show its menu. */
public class SwipeMenuLayout extends HorizontalScrollView {
    public SwipeMenuLayout(Context context) {
        super(context);
    }

    /** Closes the menu at once. */
    public void quickClose() {
        scrollTo(0, 0);
    }
}
