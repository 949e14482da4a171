// Stand-in for the vendored JsBridge library's navigator hook (com.sdk.bridge.jsbridge), which no
// public registry serves. The app supplies the implementation; the bridge calls it to open a route.
package com.sdk.bridge.jsbridge;

public interface INavigator {
    void navigate(String route);
}
