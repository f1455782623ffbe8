/*
 * Holds one process-wide thread pool and a main-thread Handler. exec hands work to the pool.
 * runOnUI runs a task inline when already on the main thread and posts it otherwise, while the
 * delayed form always posts.
 */
package com.obterex.sdk.bi.util;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FunExecutors {

    private static final FunExecutors INSTANCE = new FunExecutors();

    private final AtomicInteger mThreadNumber = new AtomicInteger(0);

    private Handler mHandler;

    /**
     * With a core size of 0 and a SynchronousQueue, each task goes to an idle thread or a new one,
     * never to a queue, and idle threads end after 30 seconds.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
        // Threads are numbered from 0, as FP-Thread-0, FP-Thread-1 and so on.
        String name = "FP-Thread-" + mThreadNumber.getAndIncrement();
        FunLog.i("[FPThreadUtil|newThread] name: {0}", name);
        return new Thread(r, name);
    });


    private FunExecutors() {
    }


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

    //#region 线程池

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable r) {
        INSTANCE.mExecutor.execute(r);
    }

    //#endregion


    //#region UI线程


    public static void runOnUI(Runnable r) {
        if (isUIThread()) {
            r.run();
        } else {
            INSTANCE.mainHandler().post(r);
        }
    }

    public static void runOnUI(Runnable r, long delayMillis) {
        // Posts even when called on the main thread, so the task always runs later.
        INSTANCE.mainHandler().postDelayed(r, delayMillis);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    //#endregion
}
