// Stand-in for the vendor cloud-protocol SDK's log callback (com.beldevo.protocol_sdk), which no
// public registry serves. TVTOpenSDK passes each of its log lines to it.
package com.beldevo.protocol_sdk;

public interface TVTProtocolHttpLogCallback {
    void log(String log);
}
