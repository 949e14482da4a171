/*
 * Hosts a web page in a BridgeWebView under the screen's own title bar and answers the page's
 * bridge calls. onCreate takes settings from JSBridgeManager, lays out the bar, sets up the web
 * view, registers every handler and only then loads the url extra. The setTitle, back, close and
 * setBackToClose handlers call back into this activity through its IProcessor methods, while the
 * four request handlers pass parsed beans to the manager's bridge interface. The backToClose flag,
 * which only the page sets, decides whether back steps through history or finishes.
 */
package com.sdk.lib.bridge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;
import com.sdk.bridge.jsbridge.BridgeWebView;
import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.bridge.jsbridge.INavigator;
import com.sdk.lib.bridge.bean.JsBaseRequest;
import com.sdk.lib.bridge.bean.JsDeviceByIPRequest;
import com.sdk.lib.bridge.bean.JsDeviceRequest;
import com.sdk.lib.bridge.bean.Title;
import com.sdk.lib.bridge.handler.BackHandler;
import com.sdk.lib.bridge.handler.CloseHandler;
import com.sdk.lib.bridge.handler.SetBackToCloseHandler;
import com.sdk.lib.bridge.handler.SetTitleHandler;
import com.sdk.lib.bridge.handler.interfaces.IProcessor;
import com.sdk.lib.bridge.manager.JSBridgeManager;
import com.sdk.lib.bridge.manager.JsBridgeInterface;
import com.sdk.lib.bridge.utils.BridgeCallbackUtil;
import com.sdk.lib.bridge.utils.GsonUtil;

/**
 * The H5 page container: shows the page of the url extra under a title bar and answers the page's
 * bridge calls (setTitle, back, close, setBackToClose, and the native/cloud/device requests that go
 * to JSBridgeManager's bridge interface). Links other than http(s) go to JSBridgeManager's
 * navigator.
 */
public class BridgeWebActivity extends Activity implements IProcessor {
    /**
     * onCreate reads the url under this key; when the extra is missing, nothing is loaded and the
     * view stays blank.
     */
    public static final String EXTRA_URL = "url";
    /** The failure code a page gets for a request it sent in a form that cannot be read or served. */
    public static final String CODE_BAD_REQUEST = "-1";

    /**
     * Only the title bar switch, the title bar config and the status bar colour are set here;
     * portrait, full screen and background keep whatever values the config class gives them.
     */
    private final ActivityPageConfig pageConfig = new ActivityPageConfig();
    private BridgeWebView webView;
    private TextView titleView;
    /**
     * Starts false, so back walks the page history until the page calls setBackToClose.
     */
    private boolean backToClose;

    /**
     * Lets the four request types share one parse-and-fail path; a method reference such as
     * JsBridgeInterface::requestNative fits it, with the bridge as its receiver.
     */
    private interface Request<T extends JsBaseRequest> {
        void send(JsBridgeInterface bridge, T request, CallBackFunction function);
    }

    public static Intent intent(Context context, String url) {
        return new Intent(context, BridgeWebActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridgeManager manager = JSBridgeManager.Companion.getInstance();
        // Turned on before the layout is inflated, so the visibility check on the bar below always
        // shows it.
        pageConfig.setShowAppTitleBar(true);
        pageConfig.setTitleBarConfig(manager.getTitleBarConfig());
        pageConfig.setFakeStatusBarColor(manager.getStatusBarColor());
        // Orientation and the full-screen flag are applied before setContentView, so the first
        // layout already uses them.
        if (pageConfig.getPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (pageConfig.getFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_bridge_web);
        findViewById(R.id.bridge_web_root).setBackgroundColor(pageConfig.getBackground());
        View titleBar = findViewById(R.id.bridge_web_title_bar);
        titleBar.setVisibility(pageConfig.getShowAppTitleBar() ? View.VISIBLE : View.GONE);
        titleBar.setBackgroundColor(pageConfig.getFakeStatusBarColor());
        titleView = findViewById(R.id.bridge_web_title);
        findViewById(R.id.bridge_web_back).setOnClickListener(v -> browserBack());
        findViewById(R.id.bridge_web_close).setOnClickListener(v -> browserClose());

        webView = findViewById(R.id.bridge_web_view);
        // This switch is static, so it applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(manager.isDebuggable());
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        String userAgent = manager.getCustomUserAgent();
        if (userAgent != null) {
            // The suffix is joined with no separator, so any space between it and the default
            // agent must be part of the suffix itself.
            settings.setUserAgentString(settings.getUserAgentString() + userAgent);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http(s) itself; any other scheme goes to
                // the navigator, and returning true means such a link is dropped when no navigator
                // is set.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                INavigator navigator = JSBridgeManager.Companion.getInstance().getNavigator();
                if (navigator != null) {
                    navigator.navigate(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A newly loaded page starts without the bridge, so it is injected again after
                // every page load.
                webView.injectBridge();
            }
        });
        webView.registerHandler("setTitle", new SetTitleHandler(this));
        webView.registerHandler("back", new BackHandler(this));
        webView.registerHandler("close", new CloseHandler(this));
        webView.registerHandler("setBackToClose", new SetBackToCloseHandler(this));
        register("requestNative", JsBaseRequest.class, JsBridgeInterface::requestNative);
        register("requestCloud", JsBaseRequest.class, JsBridgeInterface::requestCloud);
        register("requestDevice", JsDeviceRequest.class, JsBridgeInterface::requestDevice);
        register("requestDeviceByIP", JsDeviceByIPRequest.class, JsBridgeInterface::requestDeviceByIP);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** A request handler: the page's JSON read into type goes to the bridge interface. */
    private <T extends JsBaseRequest> void register(String name, Class<T> type, Request<T> request) {
        // The bridge interface is looked up on each call. A null bean or a missing interface
        // becomes an exception, and any RuntimeException, whether thrown while parsing or by the
        // send itself, reaches the page as a failure with code -1 and the message, which reads
        // "null" when the exception has none.
        webView.registerHandler(name, (data, function) -> {
            JsBridgeInterface bridge = JSBridgeManager.Companion.getInstance().getBridgeInterface();
            try {
                T bean = GsonUtil.INSTANCE.fromJson(data, type);
                if (bean == null || bridge == null) {
                    throw new IllegalArgumentException(bean == null ? "empty request" : "no bridge interface");
                }
                request.send(bridge, bean, function);
            } catch (RuntimeException e) {
                BridgeCallbackUtil.callbackFail(function, CODE_BAD_REQUEST, String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the title bar's back button.
        browserBack();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void browserBack() {
        // With backToClose false and an earlier page in history, this goes back one page; on the
        // first page, or after setBackToClose(true), the activity finishes.
        if (!backToClose && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void browserClose() {
        finish();
    }

    @Override
    public void browserSetTitle(Title title) {
        // A null title clears the text rather than keeping the old one.
        titleView.setText(title == null ? null : title.getTitle());
    }

    @Override
    public void browserSetBackToClose(boolean backToClose) {
        this.backToClose = backToClose;
    }
}
