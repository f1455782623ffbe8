/*
 * Keeps one process-wide thread pool and one lazily built main-looper Handler behind static
 * helpers. Background work goes to the pool. UI work runs inline when the caller is already on the
 * main thread and is posted to the Handler otherwise.
 */
package com.obterex.sdk.tool.thread;

import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.tool.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();

    private final AtomicInteger mThreadNumber = new AtomicInteger(0);
    /**
     * With no core threads and a SynchronousQueue, each task goes to an idle thread or a new one,
     * with no practical cap, and idle threads end after 30 seconds. Threads are named
     * Fun-Thread-0, Fun-Thread-1 and so on.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE,
            30, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            r -> {
                final String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
                FunLog.d("[ThreadUtil|newThread] name: {0}", name);
                return new Thread(r, name);
            });

    private Handler mHandler;

    private ThreadUtil() {
    }

    /**
     * Double-checked creation, so the Handler is built once on first use from whichever thread
     * calls first.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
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

    public static void runOnUi(Runnable r) {
        if (r == null) {
            return;
        }
        if (isUiThread()) {
            r.run();
        } else {
            INSTANCE.mainHandler().post(r);
        }
    }

    /**
     * Always posts, even on the main thread, so the task runs after the current message instead of
     * inline.
     */
    public static void runOnUiAfter(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        INSTANCE.mainHandler().post(runnable);
    }

    public static void runOnUi(Runnable r, long delay) {
        if (r == null) {
            return;
        }
        // Posts even for a zero delay, so the task never runs inline.
        INSTANCE.mainHandler().postDelayed(r, delay);
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
