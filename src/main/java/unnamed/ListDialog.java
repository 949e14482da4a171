/*
 * Gathers a title, the choices, the checked choice and a listener through chained setters. show()
 * then builds a single-choice AlertDialog from them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/** A dialog with a title and a list of choices, the current one checked. */
public class ListDialog {
    public interface ItemSelectListener {
        void onItemSelected(String item, int index);
    }

    private final Context context;
    private String title;
    private ArrayList<String> items = new ArrayList<>();
    private String selected;
    private ItemSelectListener listener;

    public ListDialog(Context context) {
        this.context = context;
    }

    public ListDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ListDialog setItems(ArrayList<String> items) {
        this.items = items;
        return this;
    }

    public ListDialog setSelected(String selected) {
        this.selected = selected;
        return this;
    }

    public ListDialog setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        String[] labels = items.toArray(new String[0]);
        // indexOf gives -1 when selected is null or not among the items, and then no row is
        // checked. With items a, b, c and selected b, row 1 is checked.
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(labels, items.indexOf(selected), (dialog, which) -> {
            // The dialog closes before the listener runs. labels is the array taken at show(), so
            // the text passed is the one on the tapped row.
            dialog.dismiss();
            if (listener != null) {
                listener.onItemSelected(labels[which], which);
            }
        }).show();
    }
}
