/*
 * Bridge handler that parses the JSON data into a request and tells the processor whether back
 * should close the page; the callback is never used.
 */
package com.sdk.lib.bridge.handler;

import android.text.TextUtils;

import com.sdk.bridge.jsbridge.BridgeHandler;
import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.lib.bridge.bean.SetBackToCloseRequest;
import com.sdk.lib.bridge.handler.interfaces.IProcessor;
import com.sdk.lib.bridge.utils.GsonUtil;

import kotlin.jvm.internal.Intrinsics;

/**
 * 设置返回时是否关闭WebView页面
 */
public final class SetBackToCloseHandler implements BridgeHandler {

    private final IProcessor processor;

    public SetBackToCloseHandler(IProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            SetBackToCloseRequest setBackToClose = GsonUtil.INSTANCE.fromJson(data, SetBackToCloseRequest.class);
            // Only the exact string "1" turns the switch on; "0", "true" or a null field all give
            // false. A null parse result makes this line throw, and the catch drops it.
            processor.browserSetBackToClose(TextUtils.equals(setBackToClose.getSetBackToCloseSwitch(), "1"));
        } catch (Exception ignored) {

        }
    }
}
