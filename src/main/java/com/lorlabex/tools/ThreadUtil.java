/*
 * Routes the tools' work to the main thread or to a worker thread by handing each call unchanged
 * to the base layer's thread helper.
 */
package com.lorlabex.tools;

/**
 * Threads of the tools: the base layer's ThreadUtil, its pool and its main-thread handler.
 */
public final class ThreadUtil {

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runOnUI(Runnable r) {
        com.milavia.sdk.base.utils.thread.ThreadUtil.runOnUI(r);
    }

    /**
     * Runs on a worker thread.
     */
    public static void start(Runnable r) {
        com.milavia.sdk.base.utils.thread.ThreadUtil.exec(r);
    }
}
