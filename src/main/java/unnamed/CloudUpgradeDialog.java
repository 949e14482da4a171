package unnamed;

import android.content.Context;

/**
 * The cloud firmware upgrade prompts of the device information screen: the upgrade offer and the
 * install prompt after the download, each opened with the mode the listener then gets back.
 */
public class CloudUpgradeDialog {
    private final Context context;
    private final CloudUpgradeDialogListener listener;
    private TipDialogBuilder dialog;

    public CloudUpgradeDialog(Context context, CloudUpgradeDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showUpgradeDialog(String message, int mode) {
        show(message, mode, false);
    }

    public void showInstallDialog(String message, int mode) {
        show(message, mode, true);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(String message, int mode, boolean singleButton) {
        dismiss();
        dialog = new TipDialogBuilder(context).setTip(message).setSingleButton(singleButton)
                .setCallback(new TipDialogBuilder.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onCommit() {
                        listener.onDialogConfirm(mode);
                    }
                });
        dialog.show();
        listener.onDialogShown(mode);
    }
}
