/*
 * Process-wide singleton that holds one cached thread pool for background work and a lazily
 * created main-looper Handler for UI posts. The pool keeps no core threads and has no practical
 * upper bound. Its SynchronousQueue hands each task to an idle thread or to a new one, and idle
 * threads end after 30 seconds. Threads are numbered FP-Thread-0, FP-Thread-1 and so on from the
 * shared counter.
 */
package com.obterex.sdk.fpx.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FunExecutors {
    private final AtomicInteger mThreadNumber;
    private final ExecutorService mExecutor;
    private Handler mHandler;

    private static final FunExecutors INSTANCE = new FunExecutors();

    private FunExecutors() {
        mThreadNumber = new AtomicInteger(0);
        mExecutor = new ThreadPoolExecutor(0,
                Integer.MAX_VALUE,
                30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                r -> {

                    String name = "FP-Thread-" + mThreadNumber.getAndIncrement();
                    FunLog.i("[FPThreadUtil|newThread] name: {0}", name);
                    return new Thread(r, name);
                });
    }

    /**
     * Built on first use; the check inside the class lock stops two threads from each creating a
     * Handler.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (FunExecutors.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mHandler;
    }

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable r) {
        INSTANCE.mExecutor.execute(r);
    }

    /**
     * Runs the task inline when already on the main thread and otherwise posts it.
     */
    public static void runOnUI(Runnable r) {
        if (isUIThread()) {
            r.run();
        } else {
            INSTANCE.mainHandler().post(r);
        }
    }

    /**
     * Always posts, even when called from the main thread, so the task runs after at least
     * delayMs.
     */
    public static void runOnUI(Runnable r, long delayMs) {
        INSTANCE.mainHandler().postDelayed(r, delayMs);
    }

    public static boolean isUIThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

}
