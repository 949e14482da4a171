/*
 * Collects a title, hint and callback through chainable setters, then show builds a non-cancelable
 * AlertDialog around one masked EditText made in the constructor. OK and Cancel pass the outcome
 * to the callback, and dismiss closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a password (the account password that allows a sync): the commit button hands over
 * what was typed, cancel closes the dialog.
 */
public class PasswordInputDialog {

    public interface Callback {
        void onCancel();

        void onCommit(String password);
    }

    private final Context context;
    private final EditText input;
    private String title = "";
    private Callback callback;
    private AlertDialog dialog;

    public PasswordInputDialog(Context context) {
        this.context = context;
        input = new EditText(context);
        // Text class with the password variation, so the field masks what is typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public PasswordInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PasswordInputDialog setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public PasswordInputDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        // With setCancelable(false), back or a touch outside does not close the dialog. Only the
        // two buttons end it, so a set callback always hears onCancel or onCommit.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(input).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        // The text is trimmed, so "  abc1 " is handed over as "abc1" and an empty
                        // field as "".
                        callback.onCommit(input.getText().toString().trim());
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // The reference is dropped, so a second dismiss does nothing.
            dialog = null;
        }
    }
}
