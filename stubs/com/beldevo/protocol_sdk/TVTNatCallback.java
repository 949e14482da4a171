// Stand-in for the vendor cloud-protocol SDK's NAT notification callback
// (com.beldevo.protocol_sdk), which no public registry serves.
package com.beldevo.protocol_sdk;

public interface TVTNatCallback {
    void notify(String url, byte[] body, int bodyLen);

    void notifyEx(String url, String body);
}
