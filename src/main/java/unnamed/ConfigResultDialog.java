package unnamed;

import android.content.Context;

/**
 * The result of a Wi-Fi setup step: a message and one button, which reports the result code.
 */
public class ConfigResultDialog extends TipDialog {

    public interface OnResultListener extends OnDialogClickListener {
    }

    public ConfigResultDialog(Context context) {
        super(context);
        setTitleVisible(false);
        setCancelVisible(false);
    }

    public void setButtonText(String text) {
        setConfirmText(text);
    }

    public void setMessage(String message) {
        setContent(message);
    }

    public void setListener(OnResultListener listener) {
        setOnDialogClickListener(listener);
    }
}
