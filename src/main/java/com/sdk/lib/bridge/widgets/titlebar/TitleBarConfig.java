package com.sdk.lib.bridge.widgets.titlebar;

/**
 * Settings of the title bar of the H5 page container.
 */
public class TitleBarConfig {
}
