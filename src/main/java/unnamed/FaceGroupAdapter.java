/*
 * Lists face groups as check boxes, one per ComboItem, and writes each toggle back into that
 * item's bchecked field, so the caller's list holds the choices. After each toggle the listener
 * hears whether every group is now checked.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.beldevo.configure.ComboItem;

import java.util.List;

/** The face groups as check rows; a change reports whether every group is checked. */
public class FaceGroupAdapter extends BaseAdapter {
    public interface OnCheckChangeListener {
        void onCheckChanged(boolean allSelected);
    }

    private final List<ComboItem> items;
    private OnCheckChangeListener listener;

    public FaceGroupAdapter(List<ComboItem> items) {
        this.items = items;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CheckBox box = view instanceof CheckBox ? (CheckBox) view : new CheckBox(parent.getContext());
        final ComboItem item = items.get(position);
        // Detaching first keeps setChecked on a reused box from firing the listener bound for
        // another row and overwriting that item.
        box.setOnCheckedChangeListener(null);
        box.setText(item.iItemString);
        box.setChecked(item.bchecked);
        box.setOnCheckedChangeListener((button, checked) -> {
            item.bchecked = checked;
            if (listener != null) {
                boolean all = true;
                for (ComboItem each : items) {
                    // Checks every item, not only the toggled one: unchecking one of three checked
                    // groups, for example, reports false.
                    all &= each.bchecked;
                }
                listener.onCheckChanged(all);
            }
        });
        return box;
    }
}
