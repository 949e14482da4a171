package unnamed;

import android.view.View;

/** Taps on an expandable grid: a group's row, or one cell (group, child) of it. */
public interface GridItemClickListener {
    void onGridItemClick(View parent, int groupPosition);

    void onGridItemSelected(View parent, int groupPosition, int childPosition);
}
