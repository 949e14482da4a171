/*
 * Mutable holder for one page's display options: whether to draw a fake status bar and its color,
 * whether to show the app title bar and with which config, background color, full screen,
 * immersive status bar and portrait orientation. Each option is a plain getter and setter pair
 * with no checks or side effects, so values take effect only where other code reads them.
 */
package com.sdk.lib.bridge.base;

import android.graphics.Color;

import com.sdk.lib.bridge.widgets.titlebar.TitleBarConfig;

@SuppressWarnings("unused")
public final class ActivityPageConfig {
    private boolean fakeStatusBar;
    /**
     * Stays 0 until set, which as an ARGB color is fully transparent.
     */
    private int fakeStatusBarColor;
    private boolean showAppTitleBar;
    private int background = Color.WHITE;
    private boolean fullScreen;
    /**
     * Null until set, so getTitleBarConfig may return null.
     */
    private TitleBarConfig titleBarConfig;
    /**
     * Immersive status bar and portrait default to on; the other flags default to off.
     */
    private boolean immersionStatusBar = true;
    private boolean portrait = true;

    public void setTitleBarConfig(TitleBarConfig titleBarConfig) {
        this.titleBarConfig = titleBarConfig;
    }

    public void setFakeStatusBarColor(int fakeStatusBarColor) {
        this.fakeStatusBarColor = fakeStatusBarColor;
    }

    public int getFakeStatusBarColor() {
        return this.fakeStatusBarColor;
    }

    public void setShowAppTitleBar(boolean showAppTitleBar) {
        this.showAppTitleBar = showAppTitleBar;
    }

    public boolean getShowAppTitleBar() {
        return this.showAppTitleBar;
    }

    public void setFakeStatusBar(boolean fakeStatusBar) {
        this.fakeStatusBar = fakeStatusBar;
    }

    public boolean getFakeStatusBar() {
        return this.fakeStatusBar;
    }

    public int getBackground() {
        return background;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public TitleBarConfig getTitleBarConfig() {
        return titleBarConfig;
    }

    public void setImmersionStatusBar(boolean immersionStatusBar) {
        this.immersionStatusBar = immersionStatusBar;
    }

    public boolean getImmersionStatusBar() {
        return immersionStatusBar;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean getPortrait() {
        return portrait;
    }
}
