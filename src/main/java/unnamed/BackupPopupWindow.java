/*
 * Shows a full-screen popup that lists backup files. The constructor inflates a titled list
 * layout, attaches a BackupAdapter and then wires handlers. Item open, delete and rename actions
 * pass the item's path to the BackupManager singleton. Both the back button and any other
 * dismissal notify the optional BackupListener through the popup's dismiss hook. Showing the popup
 * reloads the file list, and the other public methods forward path changes to the adapter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.view.CommonTitleBarView;
import com.comelitgroup.tvtappandroid.R;

public class BackupPopupWindow {
    public Context context;
    public PopupWindow popupWindow;
    public View contentView;
    public CommonTitleBarView titleBar;
    public RecyclerView recyclerView;
    public BackupAdapter adapter;
    public BackupListener listener;

    /**
     * initViews must run first, because it creates titleBar and adapter, and bindListeners
     * dereferences both.
     */
    public BackupPopupWindow(Context context) {
        this.context = context;
        initViews();
        bindListeners();
    }

    public final void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_common_title_recycleview, null);
        titleBar = contentView.findViewById(R.id.title_bar_common);
        titleBar.setTitle(context.getString(R.string.Backup_File_List));
        
        recyclerView = contentView.findViewById(R.id.rv_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BackupAdapter();
        recyclerView.setAdapter(adapter);

        // The final true makes the popup focusable, and the MATCH_PARENT sizes make it fill the
        // window whatever the inflated root's own sizing is.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read at dismiss time, so it can be set after construction; back
                // clicks also end up here through dismiss().
                if (listener != null)
                    listener.onDismissed();
            }
        });
    }

    public final void bindListeners() {
        titleBar.setOnBackClickListener(view -> onBackClicked(view));
        adapter.setListener(new BackupAdapter.BackupItemListener() {
            @Override
            public void onItemClick(BackupItem item, int position) {
                // Items with a null or empty path are ignored here and in the delete and rename
                // handlers; position is not used.
                if (!TextUtils.isEmpty(item.path)) {
                    BackupManager.getInstance().openFile(item.path);
                }
            }

            @Override
            public void onItemDelete(BackupItem item, int position) {
                if (!TextUtils.isEmpty(item.path)) {
                    BackupManager.getInstance().deleteFile(item.path);
                }
            }

            @Override
            public void onItemRename(BackupItem item, int position) {
                if (!TextUtils.isEmpty(item.path)) {
                    BackupManager.getInstance().renameFile(item.path);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAtAnchor(View anchorView) {
        // A null anchor logs a warning and returns before the list is refreshed.
        if (anchorView == null) {
            AppLog.warn("BackupPopupWindow", "showBackupView anchor is null");
            return;
        }

        // Reloads from BackupManager on every show so the list matches the current files; the
        // anchor only supplies the window, and the popup is placed at 0,0.
        adapter.refresh(BackupManager.getInstance().getFileList());
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * These forwarders pass paths straight to the adapter; adapter is assigned in the constructor,
     * so the null checks only matter if the public field is later cleared.
     */
    public void addItem(String path) {
        if (adapter != null) {
            adapter.addItem(path);
        }
    }

    public void updateItem(String path) {
        if (adapter != null) {
            adapter.updateItem(path);
        }
    }

    public void removeItem(String path) {
        if (adapter != null) {
            adapter.removeItem(path);
        }
    }

    public void renameItem(String path) {
        if (adapter != null) {
            adapter.renameItem(path);
        }
    }

    public void setItems(String path) {
        if (adapter != null) {
            adapter.setItems(path);
        }
    }

    public void setSelected(String path, int position) {
        if (adapter != null) {
            adapter.setSelected(path, position);
        }
    }

    public void setFiles(String path) {
        if (adapter != null) {
            adapter.setFiles(path);
        }
    }

    public void replaceItem(String oldPath, String newPath) {
        if (adapter != null) {
            adapter.replaceItem(oldPath, newPath);
        }
    }
}
