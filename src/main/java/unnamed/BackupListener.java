package unnamed;

/** Hears the backup list close. */
public interface BackupListener {
    void onDismissed();
}
