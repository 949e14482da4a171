/*
 * The constructor finds the views and wires both buttons. show builds a one-button tip, and the
 * setters change texts and visibility before or after it is shown. On each click, the listener
 * field decides whether the dialog closes itself.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.comelitgroup.tvtappandroid.R;

/**
 * A tip with a title, a text and cancel/confirm buttons. With a listener set, the buttons only
 * tell it (confirm with the result code the dialog carries) and the listener closes the dialog;
 * without one they close it.
 */
public class TipDialog extends AppCompatDialog {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final View divider;
    private int resultCode;
    private OnDialogClickListener listener;

    public interface OnDialogClickListener {
        void onConfirm(int resultCode);

        void onCancel();
    }

    public TipDialog(Context context) {
        super(context);
        // Must come before the findViewById calls, which find no views until the layout is set.
        setContentView(R.layout.dialog_tip);
        titleView = findViewById(R.id.tv_dialog_title);
        contentView = findViewById(R.id.tv_dialog_tip);
        cancelButton = findViewById(R.id.btn_dialog_cancel);
        confirmButton = findViewById(R.id.btn_dialog_commit);
        divider = findViewById(R.id.view_line_horizontal);
        // Default title; show hides it.
        titleView.setText(R.string.tip_dialog_title);
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                // resultCode is 0 unless setResultCode was called. The dialog stays open until the
                // listener dismisses it.
                listener.onConfirm(resultCode);
            } else {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        });
    }

    /** A tip with one button that closes it. */
    public static TipDialog show(Context context, String content) {
        TipDialog dialog = new TipDialog(context);
        // Title and cancel button are hidden and no listener is set, so confirm only closes the
        // dialog.
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setContent(content);
        dialog.show();
        return dialog;
    }

    /**
     * Setting one, even after show, stops both buttons from closing the dialog; setting null
     * brings that back.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider shows and hides together with the cancel button.
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The code the confirm button reports. */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
