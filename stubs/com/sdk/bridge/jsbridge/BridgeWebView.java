// Stand-in for the vendored JsBridge library's WebView (com.sdk.bridge.jsbridge), which no public
// registry serves. The page calls window.WebViewJavascriptBridge.callHandler(name, data, callback);
// the call reaches the native handler registered under that name on the main thread, and the
// handler's answer goes back to the page's callback.
package com.sdk.bridge.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    /** The name under which the page finds the native side. */
    public static final String CHANNEL = "JsBridgeNative";
    /** The page-side bridge, put into each page when it has loaded. */
    public static final String PAGE_SCRIPT = "if(!window.WebViewJavascriptBridge){window.WebViewJavascriptBridge=(function(){"
            + "var cbs={},seq=0;return{callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++seq);cbs[id]=cb;}"
            + CHANNEL + ".send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb){cb(data);}}};})();}";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Channel(), CHANNEL);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Makes the page-side bridge; the page container calls it when a page has loaded. */
    public void injectBridge() {
        evaluateJavascript(PAGE_SCRIPT, null);
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** The native side as the page sees it. */
    public class Channel {
        /** callbackId is empty when the page wants no answer. */
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler == null) {
                    Log.w(TAG, "no handler " + name);
                    return;
                }
                handler.handler(data, reply -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        runOnMain(() -> evaluateJavascript("window.WebViewJavascriptBridge._reply("
                                + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply) + ")", null));
                    }
                });
            });
        }
    }
}
