/*
 * Backs a list widget with NameMatch entries. Each row is a plain TextView showing the match's
 * name, and a click on the row passes its position and match to the listener. updateData swaps in
 * a new list and redraws the rows.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The names that match what is typed; a tap picks one. */
public class NameSearchAdapter extends BaseAdapter {
    public interface OnItemSelectListener {
        void onItemSelected(int position, NameMatch match);
    }

    /** A person of the face library: name, the group it was looked up in, and the name to search. */
    public static class NameMatch {
        public final String name;
        public final String id;
        public final String extra;

        public NameMatch(String name, String id, String extra) {
            this.name = name;
            this.id = id;
            this.extra = extra;
        }
    }

    private List<NameMatch> matches;
    private String text;
    private OnItemSelectListener listener;

    public NameSearchAdapter(List<NameMatch> matches, String text) {
        this.matches = matches;
        this.text = text;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void updateData(List<NameMatch> matches, String text) {
        this.matches = matches;
        this.text = text;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read without a check. The constructor and
        // updateData both store whatever list they are given.
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; any other view is replaced by a new
        // TextView made with the parent's context.
        TextView row = view instanceof TextView ? (TextView) view : new TextView(parent.getContext());
        row.setText(matches.get(position).name);
        // The listener and the match are both read when the click happens. A listener set after
        // drawing still gets clicks, and the match comes from whatever list updateData last stored
        // at that position.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelected(position, matches.get(position));
            }
        });
        return row;
    }
}
