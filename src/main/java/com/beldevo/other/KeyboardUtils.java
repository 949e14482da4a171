/*
 * Static helpers that show, hide and test the soft keyboard through the system InputMethodManager,
 * plus one that clears the manager's private references to an activity's views. Hiding needs a
 * window token, so callers pass either a view or an activity, whose focused view or decor view
 * supplies the token. The visibility test reads no keyboard state; it infers the keyboard from how
 * much of the root view the visible frame leaves uncovered.
 */
package com.beldevo.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * The soft keyboard of an activity.
 */
public class KeyboardUtils {

    /**
     * Visible when the window's visible frame leaves more than a fifth of the screen below it.
     */
    public static boolean isSoftInputVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Example: root height 2000 and frame bottom 1200 give 800 hidden, more than 400, so
        // visible; a 100-pixel navigation bar stays under the fifth.
        int hidden = decor.getRootView().getHeight() - frame.bottom;
        return hidden > decor.getRootView().getHeight() / 5;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's token still names the activity's window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lets the input method drop its reference to the activity's views, so a finished activity
     * is not kept alive by it.
     */
    public static void fixSoftInputLeaks(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            View root = activity.getWindow().getDecorView().getRootView();
            // Private InputMethodManager fields read by reflection; a name absent on this platform
            // version throws and the catch moves on to the next.
            String[] names = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
            for (String name : names) {
                try {
                    Field field = InputMethodManager.class.getDeclaredField(name);
                    field.setAccessible(true);
                    Object held = field.get(imm);
                    // Only views in this activity's tree are cleared, so a view held for another
                    // window stays.
                    if (held instanceof View && ((View) held).getRootView() == root) {
                        field.set(imm, null);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /** Focuses view and opens the soft keyboard for it. */
    public static void showSoftInput(android.view.View view) {
        // Focus comes first so the input method has a view to serve; SHOW_IMPLICIT is a request
        // the system may decline.
        view.requestFocus();
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) view.getContext()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
