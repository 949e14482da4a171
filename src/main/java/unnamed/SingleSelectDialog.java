/*
 * Builds a single-choice AlertDialog from the values the chained setters store, so show must be
 * called after them because it reads them only then. A tap dismisses the dialog first and then
 * passes the tapped text and its index to the listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A list of texts of which one is chosen; a tap reports it and closes the dialog. */
public class SingleSelectDialog {
    public interface OnSelectListener {
        void onSelect(String selectValue, int position);
    }

    private final Context context;
    private String title = "";
    private List<String> items = new ArrayList<>();
    /**
     * -1 leaves every item unchecked when the dialog opens.
     */
    private int selectedIndex = -1;
    private OnSelectListener listener;
    /**
     * Null until show runs; each call to show builds a new dialog and replaces this one.
     */
    public AlertDialog dialog;

    public SingleSelectDialog(Context context) {
        this.context = context;
    }

    public SingleSelectDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SingleSelectDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public SingleSelectDialog setSelectedIndex(int index) {
        this.selectedIndex = index;
        return this;
    }

    public SingleSelectDialog setListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), selectedIndex, (d, which) -> {
                    d.dismiss();
                    if (listener != null) {
                        // which indexes the array copied from items in show; with items [a, b],
                        // tapping the second gives (b, 1).
                        listener.onSelect(items.get(which), which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }
}
