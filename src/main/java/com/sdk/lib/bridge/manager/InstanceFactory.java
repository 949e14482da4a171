package com.sdk.lib.bridge.manager;

import unnamed.Function0;
import unnamed.Lambda;

/**
 * Initializer for the JSBridgeManager lazy singleton. Each invoke builds a new manager; the
 * synchronized delegate runs it at most once.
 */
final class InstanceFactory extends Lambda<JSBridgeManager> implements Function0<JSBridgeManager> {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    public InstanceFactory() {
        super(0);
    }

    @Override
    public final JSBridgeManager invoke() {
        return new JSBridgeManager(null);
    }
}
