package com.sdk.lib.bridge.manager;

import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.lib.bridge.bean.JsBaseRequest;
import com.sdk.lib.bridge.bean.JsDeviceByIPRequest;
import com.sdk.lib.bridge.bean.JsDeviceRequest;

/**
 * What an H5 page can ask of the app: native data, the cloud, or a device.
 */
public interface JsBridgeInterface {
    void requestNative(JsBaseRequest request, CallBackFunction function);

    void requestCloud(JsBaseRequest request, CallBackFunction function);

    void requestDeviceByIP(JsDeviceByIPRequest request, CallBackFunction function);

    void requestDevice(JsDeviceRequest request, CallBackFunction function);
}
