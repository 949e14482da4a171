/*
 * Dialog that shows an authorization code above a confirm button, which dismisses it. Each setter
 * stores its text, redraws both views at once and returns the dialog, so the setters can be
 * chained in any order.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.comelitgroup.tvtappandroid.R;

/**
 * Shows an authorization code with a confirm button that closes it.
 */
public class AuthCodeDialog extends AppCompatDialog {
    private final TextView codeView;
    private final TextView confirmView;
    private String authCode = "";
    private String confirmText = "";

    public AuthCodeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_auth_code);
        codeView = findViewById(R.id.tv_auth_code);
        confirmView = findViewById(R.id.btn_auth_confirm);
        // Both views must be found before refresh runs, because refresh writes to both; the texts
        // start empty.
        confirmView.setOnClickListener(v -> dismiss());
        refresh();
    }

    public AuthCodeDialog setConfirmText(String text) {
        confirmText = text;
        refresh();
        return this;
    }

    public AuthCodeDialog setAuthCode(String code) {
        authCode = code;
        refresh();
        return this;
    }

    public void refresh() {
        codeView.setText(authCode);
        confirmView.setText(confirmText);
    }
}
