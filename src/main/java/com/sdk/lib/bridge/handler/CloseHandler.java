/*
 * Bridge handler that closes the page: the incoming data and callback are unused, and the call is
 * passed straight to the processor.
 */
package com.sdk.lib.bridge.handler;

import com.sdk.bridge.jsbridge.BridgeHandler;
import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.lib.bridge.handler.interfaces.IProcessor;

import kotlin.jvm.internal.Intrinsics;

/**
 * 关闭WebView页面
 */
public final class CloseHandler implements BridgeHandler {

    private final IProcessor processor;

    public CloseHandler(IProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Exceptions from the processor are dropped, so a failed close gives the caller no error.
        try {
            processor.browserClose();
        } catch (Exception ignored) {

        }
    }
}
