/*
 * Shows a flat list in which each day heading is followed by that day's files, and the view type
 * picks the heading layout or the file grid cell. setData copies the given rows, removeItem edits
 * the list in place, and a tapped file opens a viewer that pages through every file of the
 * results.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.network.BigImageActivity;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;

/** The search results grid: day headings and files; a tap opens the file full screen over the results. */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DAY = 0;

    private final Context context;
    /**
     * Heading and file rows in display order; removeItem relies on each file row coming after its
     * heading.
     */
    private final ArrayList<SearchResultItem> rows = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<SearchResultItem> items) {
        rows.clear();
        rows.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        rows.clear();
        notifyDataSetChanged();
    }

    /** Takes a deleted file out, and its day's heading when no file of that day is left. */
    public void removeItem(String path) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            SearchResultItem row = rows.get(i);
            if (!row.isHeader() && row.file.path.equals(path)) {
                rows.remove(i);
                // After the removal, index i holds the row that came after the file. The day is
                // empty when the row before is a heading and i is past the end or at another
                // heading. For example, removing b at i=3 from [H1, a, H2, b] leaves size 3, so H2
                // goes too.
                boolean dayEmpty = rows.get(i - 1).isHeader() && (i == rows.size() || rows.get(i).isHeader());
                if (dayEmpty) {
                    rows.remove(i - 1);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isHeader() ? TYPE_DAY : GridSpanSizeLookup.TYPE_FILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == GridSpanSizeLookup.TYPE_FILE) {
            return new FileAdapter.FileHolder(inflater.inflate(R.layout.file_grid_item, parent, false));
        }
        // The day heading layout's root must be a TextView, because onBindViewHolder casts
        // itemView to one.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.file_grid_day, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultItem row = rows.get(position);
        if (row.isHeader()) {
            ((TextView) holder.itemView).setText(row.day);
            return;
        }
        ((FileAdapter.FileHolder) holder).bind(row.file.path, row.file.name, false, false);
        // The listener is set on every bind, because a recycled holder otherwise keeps the
        // listener of the row it showed before.
        holder.itemView.setOnClickListener(v -> open(row));
    }

    private void open(SearchResultItem clicked) {
        ArrayList<MediaItem> media = new ArrayList<>();
        int index = 0;
        // Headings are skipped so the viewer gets only files, in the order they are shown.
        for (SearchResultItem row : rows) {
            if (!row.isHeader()) {
                MediaItem item = new MediaItem();
                item.path = row.file.path;
                item.title = row.file.name;
                media.add(item);
                if (row == clicked) {
                    index = media.size();
                }
            }
        }
        BigImageActivity.openImageList(context, media, index);
    }
}
