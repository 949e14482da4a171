/*
 * Routes both kinds of taps to one GridItemClickListener: a tap on a group header goes to
 * onGridItemClick and is consumed, so the list never opens or closes a group by touch, and a tap
 * on a grid cell reaches onGridItemSelected through the adapter's cellClickListener.
 * expandAllGroups opens every group the adapter reports and does nothing before
 * setExpandableGridAdapter.
 */
package com.beldevo.expandablegridview;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import unnamed.ExpandableGroupAdapter;
import unnamed.GridItemClickListener;

/** An expandable list whose groups show their items as a grid (ExpandableGroupAdapter). */
public class ExpandableGridView extends ExpandableListView {
    private ExpandableGroupAdapter<?> gridAdapter;
    private GridItemClickListener gridListener;

    public ExpandableGridView(Context context) {
        super(context);
        setOnGroupClickListener((parent, view, groupPosition, id) -> {
            if (gridListener != null) {
                gridListener.onGridItemClick(view, groupPosition);
            }
            return true;
        });
    }

    public void setExpandableGridAdapter(ExpandableGroupAdapter<?> adapter) {
        gridAdapter = adapter;
        // The lambda reads gridListener when the cell is tapped, so the listener may be set before
        // or after the adapter.
        adapter.cellClickListener = (cell, group, child) -> {
            if (gridListener != null) {
                gridListener.onGridItemSelected(cell, group, child);
            }
        };
        setAdapter(adapter);
    }

    public void expandAllGroups() {
        if (gridAdapter != null) {
            for (int i = 0; i < gridAdapter.getGroupCount(); i++) {
                expandGroup(i);
            }
        }
    }

    public void setOnGridItemClickListener(GridItemClickListener listener) {
        gridListener = listener;
    }
}
