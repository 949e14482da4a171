/*
 * Backs a list view of saved searches. getView builds each row from the item at its position, and
 * both click handlers pass that position and item to the one listener set by
 * setOnItemActionListener. setData swaps the list and asks the list view to draw again.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.search.item.EventSearchSaveItem;
import com.comelitgroup.tvtappandroid.R;

import java.util.List;

/** The saved searches: a row each with its name; a tap runs it again, its delete button removes it. */
public class LayoutHelper extends BaseAdapter {
    public interface OnItemActionListener {
        void onDelete(int position, EventSearchSaveItem item);

        void onSearch(int position, EventSearchSaveItem item);
    }

    private List<EventSearchSaveItem> items;
    private OnItemActionListener listener;

    public LayoutHelper(List<EventSearchSaveItem> items) {
        this.items = items;
    }

    public void setData(List<EventSearchSaveItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and never reaches getItem
        // or getView.
        return items == null ? 0 : items.size();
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
        // A new row is built on every call, and the recycled view passed in is not reused.
        LinearLayout row = new LinearLayout(parent.getContext());
        final EventSearchSaveItem item = items.get(position);
        TextView name = new TextView(parent.getContext());
        name.setText(item.mSearchName);
        // Width 0 with weight 1 lets the name fill whatever space the delete button leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button delete = new Button(parent.getContext());
        delete.setText(R.string.Delete);
        row.addView(delete);
        // Both handlers read listener at tap time, so a listener set after the row was built still
        // gets the tap. With none set, the tap is dropped.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearch(position, item);
            }
        });
        delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(position, item);
            }
        });
        return row;
    }
}
