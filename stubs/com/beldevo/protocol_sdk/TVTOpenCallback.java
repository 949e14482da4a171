// Stand-in for the vendor cloud-protocol SDK's request callback (com.beldevo.protocol_sdk), which
// no public registry serves. TVTOpenSDK.request answers through it with a reply code and the reply
// body (JSON).
package com.beldevo.protocol_sdk;

public interface TVTOpenCallback {
    void reply(String code, String json);
}
