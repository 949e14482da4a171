package unnamed;

/**
 * Hears CloudUpgradeDialog: shown and confirmed, with the mode the dialog was opened in.
 */
public interface CloudUpgradeDialogListener {
    void onDialogShown(int mode);

    void onDialogConfirm(int mode);
}
