/*
 * Bridge handler that parses the JSON data into a Title and hands it to the processor to set the
 * page title, without answering the callback.
 */
package com.sdk.lib.bridge.handler;

import com.sdk.bridge.jsbridge.BridgeHandler;
import com.sdk.bridge.jsbridge.CallBackFunction;
import com.sdk.lib.bridge.bean.Title;
import com.sdk.lib.bridge.handler.interfaces.IProcessor;
import com.sdk.lib.bridge.utils.GsonUtil;

import kotlin.jvm.internal.Intrinsics;

/**
 * 设置标题
 */
public final class SetTitleHandler implements BridgeHandler {

    private final IProcessor processor;

    public SetTitleHandler(IProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            // The parse result is passed on without a null check; parse or processor failures are
            // swallowed below.
            Title title = GsonUtil.INSTANCE.fromJson(data, Title.class);
            processor.browserSetTitle(title);
        } catch (Exception ignored) {

        }
    }
}
