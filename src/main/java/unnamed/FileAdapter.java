/*
 * Flattens a list of days into one RecyclerView sequence, a heading row for each day followed by
 * its files, and shows one placeholder row when no rows are left. Selection is kept as a set of
 * file paths, not positions, so it survives rebuilding the rows. Every change to the listing goes
 * through refresh, which drops empty days, and then setDays, which rebuilds the rows and prunes
 * the selection. While items are checkable a tap toggles a path and notifies the
 * SelectModeListener; otherwise it opens the big-image viewer over every file in grid order.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.filemanager.bean.ImageDayItem;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.FileManagerActivity;
import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The file manager's grid: each day's heading, then that day's pictures and recordings. A tap
 * opens the file full screen over all the files; while the items are checkable a tap selects or
 * unselects it instead. An empty folder shows one row that says so.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DAY = 0;
    /**
     * Row types 0 and 2 sit beside GridSpanSizeLookup.TYPE_FILE, so that constant must differ from
     * both.
     */
    private static final int TYPE_EMPTY = 2;

    public interface SelectModeListener {
        /** true: the selection changed; false: select mode ended and nothing is selected. */
        void onSelectModeChanged(boolean changed);
    }

    private final FileManagerActivity activity;
    private ArrayList<ImageDayItem> days;
    /** Rows in grid order: a String for a day's heading, an ImageItem for a file. */
    private final ArrayList<Object> rows = new ArrayList<>();
    private final HashSet<String> selected = new HashSet<>();
    private boolean checkable;
    private SelectModeListener selectModeListener;

    public FileAdapter(FileManagerActivity activity, ArrayList<ImageDayItem> days) {
        this.activity = activity;
        setDays(days);
    }

    private void setDays(ArrayList<ImageDayItem> newDays) {
        days = newDays;
        rows.clear();
        HashSet<String> present = new HashSet<>();
        for (ImageDayItem day : days) {
            rows.add(day.mDay);
            for (ImageDayItem.ImageItem item : day.mList) {
                rows.add(item);
                present.add(item.mPath);
            }
        }
        // Keeps only selected paths still in the listing: selected {a, b} with a new listing
        // holding only a leaves {a}. isAllSelected compares sizes, so the selection must hold no
        // path missing from the grid.
        selected.retainAll(present);
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh list on each call, in grid order; onFileClick uses this same order for the
     * viewer's list and for the index it passes.
     */
    private List<ImageDayItem.ImageItem> files() {
        ArrayList<ImageDayItem.ImageItem> files = new ArrayList<>();
        for (ImageDayItem day : days) {
            files.addAll(day.mList);
        }
        return files;
    }

    public void setOnSelectModeChangeListener(SelectModeListener listener) {
        selectModeListener = listener;
    }

    /** Shows or hides the check marks; while shown, taps select. */
    public void setItemsCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /** Leaving select mode (false) drops the selection. */
    public void setSelectMode(boolean selectMode) {
        // Entering select mode (true) changes nothing here; only leaving it clears state and
        // notifies.
        if (!selectMode) {
            selected.clear();
            notifyDataSetChanged();
            if (selectModeListener != null) {
                selectModeListener.onSelectModeChanged(false);
            }
        }
    }

    /** Applies the select-all box: every file selected when it is checked, none when not. */
    public void updateSelectCount() {
        selected.clear();
        // Reads the activity's select-all box, so that box must already hold its new state when
        // this is called.
        if (activity.selectView.isChecked()) {
            for (ImageDayItem.ImageItem item : files()) {
                selected.add(item.mPath);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return files().isEmpty();
    }

    public boolean hasSelectedItems() {
        return !selected.isEmpty();
    }

    public boolean isAllSelected() {
        return !isEmpty() && selected.size() == files().size();
    }

    /** Deletes the selected files from the folder and from the grid. */
    public void deleteSelected() {
        for (String path : selected) {
            // A file that cannot be deleted is only logged; it still leaves the grid below.
            if (!new File(path).delete()) {
                AppLog.warn("FileAdapter", "cannot delete " + path);
            }
        }
        for (ImageDayItem day : days) {
            // Walking backwards keeps each removal from shifting the items not yet checked. The
            // days' lists are changed in place, so the caller's listing loses them too.
            for (int i = day.mList.size() - 1; i >= 0; i--) {
                if (selected.contains(day.mList.get(i).mPath)) {
                    day.mList.remove(i);
                }
            }
        }
        selected.clear();
        // refresh drops any day the deletion emptied and rebuilds the rows.
        refresh(days);
        if (selectModeListener != null) {
            selectModeListener.onSelectModeChanged(true);
        }
    }

    /** Takes a file deleted elsewhere out of the grid. */
    public void removeItem(String path) {
        for (ImageDayItem day : days) {
            for (int i = day.mList.size() - 1; i >= 0; i--) {
                // Every file with that path is removed, not only the first.
                if (day.mList.get(i).mPath.equals(path)) {
                    day.mList.remove(i);
                }
            }
        }
        refresh(days);
    }

    /** Shows a new listing; days left without files are dropped. */
    public void refresh(ArrayList<ImageDayItem> newDays) {
        ArrayList<ImageDayItem> kept = new ArrayList<>();
        for (ImageDayItem day : newDays) {
            if (!day.mList.isEmpty()) {
                kept.add(day);
            }
        }
        setDays(kept);
    }

    @Override
    public int getItemCount() {
        // An empty grid still reports one row, the placeholder; getItemViewType and
        // onBindViewHolder check rows.isEmpty() to treat position 0 as that row.
        return rows.isEmpty() ? 1 : rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rows.isEmpty()) {
            return TYPE_EMPTY;
        }
        return rows.get(position) instanceof String ? TYPE_DAY : GridSpanSizeLookup.TYPE_FILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == GridSpanSizeLookup.TYPE_FILE) {
            return new FileHolder(inflater.inflate(R.layout.file_grid_item, parent, false));
        }
        int layout = viewType == TYPE_DAY ? R.layout.file_grid_day : R.layout.file_grid_empty;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the heading
        // and placeholder layouts, which need no fields.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (rows.isEmpty()) {
            return;
        }
        Object row = rows.get(position);
        // A heading row needs the root of file_grid_day to be a TextView, as the cast below
        // requires.
        if (row instanceof String) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        final ImageDayItem.ImageItem item = (ImageDayItem.ImageItem) row;
        FileHolder fileHolder = (FileHolder) holder;
        fileHolder.bind(item.mPath, item.strInfo, checkable, selected.contains(item.mPath));
        fileHolder.itemView.setOnClickListener(v -> onFileClick(item));
    }

    private void onFileClick(ImageDayItem.ImageItem item) {
        if (checkable) {
            // remove returns false when the path was not selected, and only then is it added, so
            // one tap toggles it.
            if (!selected.remove(item.mPath)) {
                selected.add(item.mPath);
            }
            notifyDataSetChanged();
            if (selectModeListener != null) {
                selectModeListener.onSelectModeChanged(true);
            }
            return;
        }
        ArrayList<MediaItem> media = new ArrayList<>();
        List<ImageDayItem.ImageItem> files = files();
        for (ImageDayItem.ImageItem file : files) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.path = file.mPath;
            mediaItem.title = file.strInfo;
            media.add(mediaItem);
        }
        // Passes one more than the file's index in grid order; the first file, for example, gives
        // 1.
        BigImageActivity.openImageList(activity, media, files.indexOf(item) + 1);
    }

    /** A file's cell: its thumbnail, a play mark for a recording, its title and a check mark. */
    public static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView play;
        final TextView name;
        final ImageView check;

        public FileHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_file_thumb);
            play = view.findViewById(R.id.iv_file_play);
            name = view.findViewById(R.id.tv_file_name);
            check = view.findViewById(R.id.iv_file_check);
        }

        public void bind(String path, String title, boolean checkable, boolean isSelected) {
            thumb.setImageBitmap(StorageUtil.loadThumbnail(path, 256));
            // Recordings are told from pictures by the path alone, through StringUtils.isVideo.
            play.setVisibility(StringUtils.isVideo(path) ? View.VISIBLE : View.GONE);
            name.setText(title);
            check.setVisibility(checkable ? View.VISIBLE : View.GONE);
            check.setSelected(isSelected);
        }
    }
}
