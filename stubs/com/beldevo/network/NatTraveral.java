// Stand-in for the vendor NAT traversal library (com.beldevo.network.NatTraveral, native/JNI),
// which no public registry serves. It keeps its init and log state; no traversal runs here.
package com.beldevo.network;

import android.util.Log;

public class NatTraveral {
    private static final NatTraveral INSTANCE = new NatTraveral();

    private boolean initialized;
    private boolean printLog;

    public static NatTraveral getInstance() {
        return INSTANCE;
    }

    public synchronized void InitNatGlobal() {
        if (initialized) {
            return;
        }
        initialized = true;
        if (printLog) {
            Log.d("NatTraveral", "global init");
        }
    }

    public synchronized void Nat2EnablePrintLog(boolean enable) {
        printLog = enable;
    }
}
