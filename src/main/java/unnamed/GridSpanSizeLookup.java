package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Files take one cell of the grid; every other row (a day's heading, the empty-folder note) takes
 * the whole width.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    /** The view type of a file cell in the file grids. */
    public static final int TYPE_FILE = 1;

    private final RecyclerView.Adapter<?> adapter;
    private final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(RecyclerView.Adapter<?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == TYPE_FILE ? 1 : layoutManager.getSpanCount();
    }
}
