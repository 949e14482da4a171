package com.sdk.lib.bridge.bean;

/**
 * A device request that names the device by its IP address (ip) instead of its serial (devId).
 */
public class JsDeviceByIPRequest extends JsBaseRequest {
    private String ip;

    public String getIp() {
        return ip;
    }
}
