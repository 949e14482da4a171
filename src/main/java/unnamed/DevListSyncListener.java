package unnamed;

/**
 * Hears a device list sync: the list the cloud sent back (with its update time) and the end of
 * the sync with its code (200 success).
 */
public abstract class DevListSyncListener<T> {

    public void onSaveFileV2(T newData, long deviceListTime) {
    }

    public void onServerListSyncV2Finish(SyncType syncType, int errorCode) {
    }
}
