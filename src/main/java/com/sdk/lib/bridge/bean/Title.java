package com.sdk.lib.bridge.bean;

/**
 * A page's setTitle request: {"title": "..."}.
 */
public class Title {
    private String title;

    public String getTitle() {
        return title;
    }
}
