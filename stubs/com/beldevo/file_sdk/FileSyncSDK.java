// Stand-in for the vendor file-sync SDK (com.beldevo.file_sdk.FileSyncSDK), which no public
// registry serves. Init only records that the SDK was set up.
package com.beldevo.file_sdk;

public class FileSyncSDK {
    private static boolean initialized;

    public static synchronized void Init() {
        initialized = true;
    }
}
