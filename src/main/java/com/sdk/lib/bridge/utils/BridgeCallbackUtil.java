/*
 * Builds the JSON reply to a page and hands it, as text, to the page's callback. Success always
 * carries code "0" with optional data; failure carries the caller's code and message.
 */
package com.sdk.lib.bridge.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sdk.bridge.jsbridge.CallBackFunction;

/**
 * Answers to a page: {"code":"0","data":...} on success, {"code":...,"msg":...} on failure.
 */
public class BridgeCallbackUtil {
    public static void callbackSuccess(CallBackFunction function, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", "0");
        // A JsonElement is nested as JSON, any other non-null value becomes its toString text, and
        // null leaves data out; e.g. 5 gives {"code":"0","data":"5"}.
        if (data instanceof JsonElement) {
            result.add("data", (JsonElement) data);
        } else if (data != null) {
            result.addProperty("data", data.toString());
        }
        function.onCallBack(result.toString());
    }

    public static void callbackFail(CallBackFunction function, String code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        function.onCallBack(result.toString());
    }
}
