/*
 * Builds and shows a multi-choice AlertDialog over ComboItems. The setters return this so they can
 * be chained, and show() must come last: it copies each item, lets the check boxes toggle the
 * copies' bchecked, and on OK hands the copies to the listener. This class never writes to the
 * caller's items.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.beldevo.configure.ComboItem;

import java.util.ArrayList;
import java.util.List;

/** A list of choices with check boxes; OK reports the items with their new checks. */
public class MultiSelectDialog {
    public interface OnSelectListener {
        void onSelect(List<? extends ComboItem> list);
    }

    private final Context context;
    private String title = "";
    private List<ComboItem> items = new ArrayList<>();
    private OnSelectListener listener;
    /**
     * Null until show() is called; each call replaces it, so it holds only the latest dialog.
     */
    public AlertDialog dialog;

    public MultiSelectDialog(Context context) {
        this.context = context;
    }

    public MultiSelectDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MultiSelectDialog setItems(List<ComboItem> items) {
        // A null list becomes an empty one, so show() opens a dialog with no rows instead of
        // failing on size().
        this.items = items == null ? new ArrayList<ComboItem>() : items;
        return this;
    }

    public MultiSelectDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** Checks are made on copies, so Cancel leaves the items as they were. */
    public void show() {
        // Both lambdas capture this one list, so a toggle and a later OK see the same copies. The
        // index "which" matches i because names, checked and copies are filled in the same loop
        // order.
        final List<ComboItem> copies = new ArrayList<>();
        String[] names = new String[items.size()];
        boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ComboItem copy = new ComboItem();
            ComboItem item = items.get(i);
            copy.iItemValue = item.iItemValue;
            copy.iItemString = item.iItemString;
            copy.iStrOtherValue = item.iStrOtherValue;
            copy.minTemperature = item.minTemperature;
            copy.maxTemperature = item.maxTemperature;
            copy.bchecked = item.bchecked;
            copies.add(copy);
            names[i] = item.iItemString;
            checked[i] = item.bchecked;
        }
        // Cancel has no handler, so the toggled copies are simply dropped and nothing is reported.
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> copies.get(which).bchecked = isChecked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // With no listener set, OK only closes the dialog.
                    if (listener != null) {
                        listener.onSelect(copies);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }
}
