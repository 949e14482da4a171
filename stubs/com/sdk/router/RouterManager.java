// Stand-in for the vendor scheme/H5 router (com.sdk.router.RouterManager), which no public registry
// serves. It sits on ARouter (started by the app): open(context, url, newTask) starts the
// activity registered with ARouter for a "<scheme>://<host>/<path>" url (its query parameters go
// along as string extras); an http(s) url is shown by the app's H5 page container
// (com.sdk.lib.bridge.base.BridgeWebActivity).
package com.sdk.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sdk.lib.bridge.base.BridgeWebActivity;

public class RouterManager {
    private static final String TAG = "RouterManager";
    private static final RouterManager INSTANCE = new RouterManager();

    private boolean debuggable;
    private String scheme;
    private String host;

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public RouterManager setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public RouterManager setSchemeAndHost(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
        return this;
    }

    /**
     * The app starts ARouter itself (SdkInitializer), before this.
     */
    public RouterManager init(Application app) {
        return this;
    }

    /**
     * Returns false when the url is not one this router handles. newTask starts the screen in a
     * new task; a context that is not an activity always does.
     */
    public boolean open(Context context, String url, boolean newTask) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();
        boolean outsideActivity = newTask || !(context instanceof Activity);
        if (urlScheme != null && urlScheme.equalsIgnoreCase(scheme) && host != null && host.equalsIgnoreCase(uri.getHost())) {
            String path = uri.getPath();
            if (path == null || path.isEmpty() || path.equals("/")) {
                Log.w(TAG, "no route in " + url);
                return false;
            }
            Postcard postcard = ARouter.getInstance().build(path);
            for (String name : uri.getQueryParameterNames()) {
                postcard.withString(name, uri.getQueryParameter(name));
            }
            if (outsideActivity) {
                postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            postcard.navigation(context);
            return true;
        }
        if ("http".equalsIgnoreCase(urlScheme) || "https".equalsIgnoreCase(urlScheme)) {
            Intent intent = BridgeWebActivity.intent(context, url);
            if (outsideActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        Log.w(TAG, "cannot open " + url);
        return false;
    }
}
