/*
 * A static facade that sends listener registration, removal and event building to one
 * FunEventHandler held by a private singleton, so every caller shares the same listener set.
 */
package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

public final class EventHandler {
    private static final EventHandler Impl = new EventHandler();
    private final FunEventHandler mFunEventHandler = new FunEventHandler();

    private EventHandler() {}

    public static void register(final FunEventHandler.FunEventListener l) {
        Impl.mFunEventHandler.register(l);
    }
    public static void unregister(final FunEventHandler.FunEventListener l) {
        Impl.mFunEventHandler.unregister(l);
    }
    public static FunEventHandler.FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }
}
