/*
 * Process-wide holder for bridge settings: navigator, bridge interface, title bar config, app
 * config, status bar color and debug flag. The single instance is created on the first
 * Companion.getInstance() call through a synchronized lazy backed by InstanceFactory, and every
 * later call returns that same object, so values set once are seen by all readers. Some setters
 * return the manager for chaining, while setNavigator and setBridgeInterface return nothing.
 */
package com.sdk.lib.bridge.manager;

import com.sdk.bridge.jsbridge.INavigator;
import com.sdk.lib.bridge.widgets.titlebar.TitleBarConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@SuppressWarnings("unused")
public final class JSBridgeManager {
    public static final Companion Companion = new Companion(null);

    /**
     * SYNCHRONIZED mode makes concurrent first calls run the factory once and share its result.
     */
    private static final Lazy<JSBridgeManager> instanceDelegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);

    private INavigator navigator;
    private JsBridgeInterface bridgeInterface;
    private TitleBarConfig titleBarConfig;
    private AppConfig appConfig;

    /**
     * Stays 0 until setStatusBarColor is called.
     */
    private int statusBarColor;

    private boolean debuggable;

    private JSBridgeManager() {

    }

    /**
     * Public route to the private constructor, used by InstanceFactory; the marker argument is
     * ignored.
     */
    public JSBridgeManager(DefaultConstructorMarker marker) {
        this();
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public TitleBarConfig getTitleBarConfig() {
        return this.titleBarConfig;
    }

    public INavigator getNavigator() {
        return navigator;
    }

    public JsBridgeInterface getBridgeInterface() {
        return bridgeInterface;
    }

    /**
     * Returns null until setAppConfig is called, otherwise the formatted pairs from
     * AppConfig.getConfig, whether or not that config is complete.
     */
    public String getCustomUserAgent() {
        AppConfig appConfig = this.appConfig;
        return appConfig != null ? appConfig.getConfig() : null;
    }

    public JSBridgeManager setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public JSBridgeManager setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    /**
     * Null is rejected here, but the getter returns null until a navigator is set.
     */
    public void setNavigator(INavigator navigator) {
        Intrinsics.checkNotNullParameter(navigator, "navigator");
        this.navigator = navigator;
    }

    public void setBridgeInterface(JsBridgeInterface bridgeInterface) {
        Intrinsics.checkNotNullParameter(bridgeInterface, "bridgeInterface");
        this.bridgeInterface = bridgeInterface;
    }

    public JSBridgeManager setTitleBarConfig(TitleBarConfig titleBarConfig) {
        Intrinsics.checkNotNullParameter(titleBarConfig, "titleBarConfig");
        this.titleBarConfig = titleBarConfig;
        return this;
    }

    public JSBridgeManager setAppConfig(AppConfig appConfig) {
        Intrinsics.checkNotNullParameter(appConfig, "appConfig");
        this.appConfig = appConfig;
        return this;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private JSBridgeManager getInstanceFromDelegate() {
            return JSBridgeManager.instanceDelegate.getValue();
        }

        public JSBridgeManager getInstance() {
            return getInstanceFromDelegate();
        }
    }
}
