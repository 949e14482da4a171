/*
 * Turns each group's flat count of cells into rows. The list view asks for rows through
 * getChildrenCount, and getChildView builds each row by asking the subclass for the cells that row
 * covers. The subclass supplies the column count of each group, the header view and every cell
 * view, and groups only report how many cells they hold. cellClickListener can be set or changed
 * at any time, because each click reads the field when it happens.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Groups of cells for an expandable grid: a header a group and its cells in rows of
 * getColumnCount. A subclass draws the header and each cell; a tap on a cell goes to the grid's
 * listener.
 */
public abstract class ExpandableGroupAdapter<T> extends BaseExpandableListAdapter {
    /** A group of the adapter: how many cells it holds. */
    public interface Group {
        int getItemCount();
    }

    public interface OnCellClickListener {
        void onCellClick(View cell, int groupPosition, int childPosition);
    }

    public final List<? extends Group> groups;
    public OnCellClickListener cellClickListener;

    public ExpandableGroupAdapter(List<? extends Group> groups) {
        this.groups = groups;
    }

    public abstract int getColumnCount(int groupPosition);

    public abstract View getChildItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract View getGroupItemView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    /** Rows of cells. */
    @Override
    public int getChildrenCount(int groupPosition) {
        int columns = Math.max(1, getColumnCount(groupPosition));
        // Ceiling division: 7 cells in 3 columns give (7 + 2) / 3 = 3 rows, with the last row
        // holding a single cell. A column count below 1 is taken as 1, so there is never a
        // division by zero.
        return (groups.get(groupPosition).getItemCount() + columns - 1) / columns;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupItemView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(final int groupPosition, int rowPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is ignored, and cells are requested
        // with a null convertView, so no views are recycled between rows.
        LinearLayout row = new LinearLayout(parent.getContext());
        int columns = Math.max(1, getColumnCount(groupPosition));
        int count = groups.get(groupPosition).getItemCount();
        // Row r covers cells r*columns up to, but not including, the smaller of count and
        // (r+1)*columns. With 7 cells in 3 columns, row 2 covers only cell 6.
        for (int child = rowPosition * columns; child < Math.min(count, (rowPosition + 1) * columns); child++) {
            final int childPosition = child;
            View cell = getChildItemView(groupPosition, child, null, row);
            cell.setOnClickListener(v -> {
                if (cellClickListener != null) {
                    cellClickListener.onCellClick(v, groupPosition, childPosition);
                }
            });
            row.addView(cell);
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
