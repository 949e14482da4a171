package com.sdk.lib.bridge.bean;

public class JsDeviceByIPRequest extends JsBaseRequest {
}
