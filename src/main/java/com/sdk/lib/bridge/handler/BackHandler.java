/*
 * Bridge handler for the back action: it ignores the incoming data and never calls the callback,
 * only asking the processor to go back.
 */
package com.sdk.lib.bridge.handler;

import com.sdk.bridge.jsbridge.BridgeHandler;
import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.lib.bridge.handler.interfaces.IProcessor;

import kotlin.jvm.internal.Intrinsics;

/**
 * 返回
 */
public final class BackHandler implements BridgeHandler {

    private final IProcessor processor;

    public BackHandler(IProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Any exception from the processor is swallowed, so the page gets no reply either way.
        try {
            processor.browserBack();
        } catch (Exception ignored) {

        }
    }
}
