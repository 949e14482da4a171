/*
 * Lists the four window counts in a popup shown at the screen's right edge. refresh() fills the
 * list, so it must run before show() and again after the count changes. A tap reports the count to
 * the ListItemListener, and every dismissal, through dismiss() or otherwise, reaches its
 * onDismiss.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** The window layouts of the landscape live view (1, 4, 9 or 16 windows), the current one checked. */
public class ListPopup {
    private static final int[] WINDOW_COUNTS = {1, 4, 9, 16};
    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private boolean checkable;
    private ListItemListener listener;

    public ListPopup(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    /** Whether the current layout is shown checked. */
    public ListPopup setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public ListPopup setListener(ListItemListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the list again for the current window count. */
    public ListPopup refresh() {
        // Old rows are removed first, so repeated calls don't stack copies.
        list.removeAllViews();
        for (int count : WINDOW_COUNTS) {
            TextView item = new TextView(context);
            item.setText(String.valueOf(count));
            item.setPadding(32, 16, 32, 16);
            // With checkable on and GlobalUnit.liveWindowCount at 9, only the row for 9 is
            // selected. With checkable off, no row is.
            item.setSelected(checkable && count == GlobalUnit.liveWindowCount);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    // Passes the count itself (1, 4, 9 or 16), not the row index, and the popup
                    // stays open.
                    listener.onItemClick(count);
                }
            });
            list.addView(item);
        }
        return this;
    }

    public void show(View anchor) {
        // showAtLocation needs the anchor's window token, which a view gets only once attached.
        // Until then, the call is skipped.
        if (!window.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            window.showAtLocation(anchor, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
