// Stand-in for the vendored JsBridge library's reply callback (com.sdk.bridge.jsbridge), which no
// public registry serves. The bridge hands one to each native handler; the handler answers the page
// through it.
package com.sdk.bridge.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
