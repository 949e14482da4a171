package com.sdk.lib.bridge.bean;

/**
 * A page's request: what it asks for (url), of which device, with which parameters (JSON text).
 */
public class JsBaseRequest {
    private String url;
    private String devId;
    private String params;

    public String getUrl() {
        return url;
    }

    public String getDevId() {
        return devId;
    }

    public String getParams() {
        return params;
    }
}
