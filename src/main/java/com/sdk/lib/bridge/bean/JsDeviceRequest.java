/*
 * A device request that names the device by devId and adds no fields of its own.
 */
package com.sdk.lib.bridge.bean;

public class JsDeviceRequest extends JsBaseRequest {
}
