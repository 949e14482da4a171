/*
 * Adapts a list of InfoItem to a ListView. Each row is reused or inflated, gets its title and
 * value text, and gets a click listener that hands the row view, its position and this adapter to
 * the callback.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.util.List;

/**
 * Shows InfoItem rows (title and value); a tap on a row goes to the callback.
 */
public class InfoListAdapter extends BaseAdapter {

    public interface OnItemClickCallback {
        void onItemClick(View itemView, int position, InfoListAdapter listAdapter);
    }

    private final Context context;
    /**
     * The caller's list is held as given, so changes to it appear after notifyDataSetChanged.
     */
    private final List<InfoItem> items;
    private final OnItemClickCallback callback;

    public InfoListAdapter(Context context, List<InfoItem> items, OnItemClickCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the ListView offers, otherwise inflates one; parent supplies only layout
        // params, and the row is not attached to it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_info_row, parent, false);
        InfoItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_info_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.tv_info_value)).setText(item.value);
        // Set again on every bind because a reused row would otherwise keep the position it was
        // first shown with.
        view.setOnClickListener(v -> {
            if (callback != null) {
                // Passes the adapter too, so the callback can read the row with getItem(position).
                callback.onItemClick(v, position, this);
            }
        });
        return view;
    }
}
