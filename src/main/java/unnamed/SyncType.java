package unnamed;

/**
 * What a sync of the device list with the cloud account does: upload the list, change the devices'
 * passwords, upgrade the list's protection, go on with an interrupted change or upgrade, or cancel
 * the upgrade.
 */
public enum SyncType {
    UPLOAD, MODIFYDEVS, UPGRADE, CONTINUEMODIFYDEVS, CONTINUEUPGRADE, CANCELUPGRADE
}
