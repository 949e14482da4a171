/*
 * show() builds a vertical layout holding a single-line EditText capped at maxLength and a tip
 * line below it, and wraps it in an AlertDialog with OK and Cancel. The OK handler is attached
 * after the dialog is shown, which replaces the handler that would close the dialog by itself.
 * That handler resets canDismiss, hands the trimmed text to onCommit, and closes the dialog only
 * if the listener did not call setCanDismiss(false) during that call. The setters must be called
 * before show.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a text (a name) with a hint, a tip and a length limit. OK hands the text to the
 * listener, which can keep the dialog open with setCanDismiss(false) (a name already used).
 */
public class InputDialog {
    public interface OnInputListener {
        void onCommit(String text);

        void onCancel();
    }

    private final Context context;
    private String title = "";
    private String hint = "";
    private String tip = "";
    /**
     * Integer.MAX_VALUE leaves the length in effect unlimited.
     */
    private int maxLength = Integer.MAX_VALUE;
    private boolean canDismiss = true;
    private OnInputListener listener;
    /**
     * dialog and editText are assigned by show and stay null before it.
     */
    public AlertDialog dialog;
    public EditText editText;

    public InputDialog(Context context) {
        this.context = context;
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public InputDialog setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public InputDialog setListener(OnInputListener listener) {
        this.listener = listener;
        return this;
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine();
        // The filter limits both typed and pasted text; trimming happens only on commit, so spaces
        // count toward the limit.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        content.addView(editText);
        TextView tipView = new TextView(context);
        tipView.setText(tip);
        content.addView(tipView);
        // The positive listener is null here and replaced after show, so OK does not close the
        // dialog automatically.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }).create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, which is why this comes
        // after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Reset on each press, so a false left over from an earlier rejected name does not
            // keep the dialog open.
            canDismiss = true;
            if (listener != null) {
                // The text is trimmed, so "  Door " is committed as "Door".
                listener.onCommit(editText.getText().toString().trim());
            }
            if (canDismiss) {
                dialog.dismiss();
            }
        });
    }
}
