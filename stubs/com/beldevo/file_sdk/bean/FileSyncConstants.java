// Stand-in for the constants of the vendor file-sync SDK (com.beldevo.file_sdk.bean), which no
// public registry serves: the names of the settings the sync keeps per user.
package com.beldevo.file_sdk.bean;

public class FileSyncConstants {

    /** The setting that says whether the user's device list upgrade has gone through. */
    public static String getSyncUpgradeResultKey(String userId) {
        return "sync_upgrade_result_" + userId;
    }
}
