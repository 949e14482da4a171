/*
 * Builds a single- or multi-choice AlertDialog from items given through chained setters, which
 * must all be called before show. show copies each item's name and tick into two arrays. Every
 * listener of that dialog shares the ticks array, so it holds the live state, while original stays
 * as given. OK and Cancel close the dialog, so the dismiss listener runs after either of them as
 * well.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing channels to tick. OK gives the callback the items with the ticks made
 * (onConfirm), Cancel the items as they came (onCancel); either way onDismiss follows with the
 * ticks as they stand. "Select all" ticks every item, or clears them all when all are ticked.
 */
public class ChannelSelectDialog {
    public static class Item {
        private String name = "";
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public interface Callback {
        void onConfirm(List<Item> selected);

        void onCancel(List<Item> original);

        void onDismiss(List<Item> current);
    }

    private final Context context;
    private String title = "";
    private boolean multiSelect;
    private boolean selectAllEnabled;
    /**
     * Read only by show and the Cancel reply; changes here after show do not reach an open dialog.
     */
    private final List<Item> original = new ArrayList<>();
    private Callback callback;

    public ChannelSelectDialog(Context context) {
        this.context = context;
    }

    public ChannelSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    public ChannelSelectDialog multiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public ChannelSelectDialog selectAllEnabled(boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
        return this;
    }

    public ChannelSelectDialog items(List<Item> items) {
        original.clear();
        original.addAll(items);
        return this;
    }

    public ChannelSelectDialog callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public AlertDialog show() {
        int count = original.size();
        String[] names = new String[count];
        boolean[] ticks = new boolean[count];
        for (int i = 0; i < count; i++) {
            names[i] = original.get(i).getName();
            ticks[i] = original.get(i).isSelected();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setPositiveButton(R.string.channel_select_ok, (d, which) -> {
                    if (callback != null) {
                        // itemsOf builds fresh Item objects from the arrays, so the confirmed list
                        // shares no Item with original.
                        callback.onConfirm(itemsOf(names, ticks));
                    }
                })
                .setNegativeButton(R.string.channel_select_cancel, (d, which) -> {
                    if (callback != null) {
                        // A new list holding the same Item objects as original, so the callback
                        // can change the list without touching original.
                        callback.onCancel(new ArrayList<>(original));
                    }
                });
        if (multiSelect) {
            builder.setMultiChoiceItems(names, ticks, (d, which, checked) -> ticks[which] = checked);
        } else {
            // indexOf gives -1 when no item is ticked, so no row starts checked. If several are
            // ticked, only the first shows checked, and the rest stay set in ticks until a row is
            // picked.
            builder.setSingleChoiceItems(names, indexOf(ticks), (d, which) -> {
                for (int i = 0; i < count; i++) {
                    // Picking a row clears every other tick, so ticks holds at most one true after
                    // any choice.
                    ticks[i] = i == which;
                }
            });
        }
        if (multiSelect && selectAllEnabled) {
            builder.setNeutralButton(R.string.channel_select_all, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismiss(itemsOf(names, ticks));
            }
        });
        dialog.show();
        if (multiSelect && selectAllEnabled) {
            // set here, not on the builder, so that the tap does not close the dialog
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                // all is the AND of every tick. For ticks {true, false}, all is false and both
                // rows become ticked. With no items, all stays true and the loop below does
                // nothing.
                boolean all = true;
                for (boolean tick : ticks) {
                    all &= tick;
                }
                ListView list = dialog.getListView();
                for (int i = 0; i < count; i++) {
                    ticks[i] = !all;
                    // Sets the ListView's check state as well as ticks, so the visible checkmarks
                    // match what onConfirm and onDismiss report.
                    list.setItemChecked(i, !all);
                }
            });
        }
        return dialog;
    }

    private List<Item> itemsOf(String[] names, boolean[] ticks) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Item item = new Item();
            item.setName(names[i]);
            item.setSelected(ticks[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * The first ticked index, or -1 when none is ticked.
     */
    private static int indexOf(boolean[] ticks) {
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i]) {
                return i;
            }
        }
        return -1;
    }
}
