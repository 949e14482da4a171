/*
 * Zero-argument function that builds a new JSBridgeManager on each call; it is the initializer of
 * the manager's lazy singleton.
 */
package com.sdk.lib.bridge.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceFactory extends Lambda<JSBridgeManager> implements Function0<JSBridgeManager> {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    public InstanceFactory() {
        // The 0 is the lambda's arity.
        super(0);
    }

    @Override
    public final JSBridgeManager invoke() {
        return new JSBridgeManager(null);
    }
}
