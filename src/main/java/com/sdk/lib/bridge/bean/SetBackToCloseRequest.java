package com.sdk.lib.bridge.bean;

/**
 * A page's setBackToClose request: {"setBackToCloseSwitch": "1"} makes back close the page.
 */
public class SetBackToCloseRequest {
    private String setBackToCloseSwitch;

    public String getSetBackToCloseSwitch() {
        return setBackToCloseSwitch;
    }
}
