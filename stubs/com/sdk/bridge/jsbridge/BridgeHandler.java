// Stand-in for the vendored JsBridge library's handler interface (com.sdk.bridge.jsbridge), which
// no public registry serves. A native handler gets the page's data and a callback to answer with.
package com.sdk.bridge.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
