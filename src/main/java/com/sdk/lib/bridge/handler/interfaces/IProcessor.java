package com.sdk.lib.bridge.handler.interfaces;

import com.sdk.lib.bridge.bean.Title;

/**
 * What the page handlers ask of the page container: go back, close, show a title, and whether
 * back closes the page.
 */
public interface IProcessor {
    void browserBack();

    void browserClose();

    void browserSetTitle(Title title);

    void browserSetBackToClose(boolean backToClose);
}
