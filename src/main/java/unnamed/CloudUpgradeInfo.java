package unnamed;

/**
 * A device's cloud firmware upgrade as its session knows it: whether the device answers the
 * upgrade query, the new version it offers, and whether an install is running.
 */
public class CloudUpgradeInfo {
    private boolean enabled;
    public String newVersion;
    public int newVersionCount;
    /** The version the upgrade dialog names. */
    public String version = "";
    public boolean installing;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
