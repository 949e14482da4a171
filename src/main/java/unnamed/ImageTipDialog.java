/*
 * Builds a platform AlertDialog from the stored message, optional icon and callback, and shows it.
 * Confirm calls onCommit and cancel calls onCancel, and either button closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.comelitgroup.tvtappandroid.R;

/** A question with a picture and confirm / cancel buttons. */
public class ImageTipDialog {
    private final Context context;
    /**
     * 0 means no icon, and show then skips setIcon.
     */
    private int icon;
    /**
     * Starts empty, so the builder gets a non-null message unless setMessage(null) is called.
     */
    private String message = "";
    private Callback callback;

    public interface Callback {
        void onCommit();

        void onCancel();
    }

    public ImageTipDialog(Context context) {
        this.context = context;
    }

    public ImageTipDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public ImageTipDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ImageTipDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The setters must be called before this, because their values are read only while building.
     * The shown dialog is returned so the caller can close it; closing it by back or an outside
     * touch calls neither callback.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.dialog_confirm, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCommit();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                });
        if (icon != 0) {
            builder.setIcon(icon);
        }
        return builder.show();
    }
}
