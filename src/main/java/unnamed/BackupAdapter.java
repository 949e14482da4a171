/*
 * Recycler adapter over its own list of BackupItem rows, each row built in code as a name label
 * beside delete and rename buttons. Rows are found by path: addItem acts only when the path is
 * absent, while updateItem, removeItem and replaceItem act only when it is present. Each of these
 * notifies just the row it touches, and whole-list changes go through refresh. Taps reach the
 * listener with the holder's current position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rows of backup files: name and size, with delete and rename. Items are found by path. */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.Holder> {
    private final ArrayList<BackupItem> items = new ArrayList<>();
    private BackupItemListener listener;

    public interface BackupItemListener {
        void onItemClick(BackupItem item, int position);

        void onItemDelete(BackupItem item, int position);

        void onItemRename(BackupItem item, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button delete;
        final Button rename;

        Holder(LinearLayout row, TextView name, Button delete, Button rename) {
            super(row);
            this.name = name;
            this.delete = delete;
            this.rename = rename;
        }
    }

    public void setListener(BackupItemListener listener) {
        this.listener = listener;
    }

    public List<BackupItem> getItems() {
        // Returns a new list of the same items. Reordering it leaves the shown rows alone, but
        // changing a field of an item changes the row.
        return new ArrayList<>(items);
    }

    /** Shows list in place of the rows shown. */
    public void refresh(List<BackupItem> list) {
        items.clear();
        // A null list clears every row.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Shows the backup files of the folder dir. */
    public void setItems(String dir) {
        refresh(BackupManager.listFiles(new File(dir)));
    }

    public void setFiles(String dir) {
        setItems(dir);
    }

    public void addItem(String path) {
        if (indexOf(path) == -1) {
            // New files go on top, in keeping with the newest-first order listFiles gives. A path
            // already shown is ignored, so no file appears twice.
            items.add(0, BackupManager.itemOf(new File(path)));
            notifyItemInserted(0);
        }
    }

    public void updateItem(String path) {
        int index = indexOf(path);
        if (index != -1) {
            // The file is read again, so size, time and completeness reflect the disk as it is
            // now.
            items.set(index, BackupManager.itemOf(new File(path)));
            notifyItemChanged(index);
        }
    }

    public void removeItem(String path) {
        int index = indexOf(path);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void renameItem(String path) {
        // This rereads the same path; a rename that changes the path needs replaceItem to keep the
        // row.
        updateItem(path);
    }

    public void replaceItem(String oldPath, String newPath) {
        int index = indexOf(oldPath);
        if (index != -1) {
            // The row keeps its position but now points at the new file. An old path that is not
            // shown leaves the list unchanged.
            items.set(index, BackupManager.itemOf(new File(newPath)));
            notifyItemChanged(index);
        }
    }

    public void setSelected(String path, int position) {
        for (int i = 0; i < items.size(); i++) {
            // Only rows whose path equals path end up selected; every other row is cleared.
            items.get(i).selected = items.get(i).path.equals(path);
        }
        notifyDataSetChanged();
    }

    private int indexOf(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        name.setId(R.id.backup_name);
        Button delete = new Button(parent.getContext());
        delete.setText(R.string.Backup_Delete);
        Button rename = new Button(parent.getContext());
        rename.setText(R.string.Backup_Rename);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(delete);
        row.addView(rename);
        return new Holder(row, name, delete, rename);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BackupItem item = items.get(position);
        // The label is the name, then an ellipsis while the file is not .dat, then the size in
        // whole KB rounded down; e.g. 1536 bytes shows "1 KB".
        holder.name.setText(item.name + (item.complete ? "" : " \u2026") + "  " + (item.size / 1024) + " KB");
        holder.itemView.setSelected(item.selected);
        holder.name.setOnClickListener(v -> {
            if (listener != null) {
                // getBindingAdapterPosition gives the row's place now, which can differ from
                // position after inserts or removals above it. It returns NO_POSITION (-1) while
                // the row is being removed.
                listener.onItemClick(item, holder.getBindingAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(item, holder.getBindingAdapterPosition());
            }
        });
        holder.rename.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemRename(item, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
