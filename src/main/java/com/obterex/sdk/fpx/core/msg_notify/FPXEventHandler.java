/*
 * Every static call goes to the same private FunEventHandler, so all modules register listeners
 * and build events on one shared handler.
 */
package com.obterex.sdk.fpx.core.msg_notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

/**
 * Static facade over one FunEventHandler shared by the FPX modules (tags in EventConstant).
 */
public final class FPXEventHandler {
    private static final FPXEventHandler Impl = new FPXEventHandler();
    private final FunEventHandler mFunEventHandler = new FunEventHandler();

    private FPXEventHandler() {}

    public static void register(final FunEventHandler.FunEventListener l) {
        Impl.mFunEventHandler.register(l);
    }

    public static FunEventHandler.FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }
}
