/*
 * Provides one shared background thread pool and a lazily created main-thread Handler, both held
 * by a private singleton and reached through static methods. Background work goes to a pool with
 * no core threads and a SynchronousQueue, so each task is handed straight to an idle thread or a
 * newly started one, and idle threads end after 30 seconds. UI work runs inline when the caller is
 * already on the main looper, or is posted to the main Handler otherwise. CatchRunnable wraps a
 * task so an Exception thrown from catchRun goes to onException, which by default logs it, instead
 * of leaving run.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具类
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    private static final ThreadUtil INSTANCE = new ThreadUtil();
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);
    private Handler mHandler;
    /**
     * With zero core threads and a SynchronousQueue, no task ever waits in a queue: each execute
     * reuses an idle thread or starts a new one, up to Integer.MAX_VALUE threads.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            30, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            runnable -> {
                // getAndIncrement names threads Fun-Thread-0, Fun-Thread-1 and so on in creation
                // order, without repeats.
                String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
                FunLog.d("[ThreadUtil|newThread] name: {0}", name);
                return new Thread(runnable, name);
            });

    // 主线程handler
    private Handler mainHandler() {
        // The Handler is created on first use under the class lock; the outer check skips the lock
        // once it exists.
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }


    /**
     * 防崩溃的Runnable,在onException回调中处理异常
     */
    public static abstract class CatchRunnable implements Runnable {
        @Override
        public void run() {
            // Only Exception is caught, so an Error still escapes run.
            try {
                catchRun();
            } catch (Exception e) {
                onException(e);
            }
        }

        public void onException(Exception e) {
            FunLog.e("[CatchRunnable|onException]=>", e);
        }

        public abstract void catchRun();
    }

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    /**
     * 其他线程执行某一个任务
     *
     * @param r Runnable
     */
    public static void exec(Runnable r) {
        INSTANCE.mExecutor.execute(r);
    }

    /**
     * 在主线程执行某一个任务
     *
     * @param r Runnable
     */
    public static void runOnUI(Runnable r) {
        // On the main thread the task finishes before runOnUI returns; from any other thread it
        // runs later, when the main looper reaches it.
        if (isUIThread()) {
            r.run();
        } else {
            INSTANCE.mainHandler().post(r);
        }
    }

    /**
     * 在主线程执行某一个任务
     *
     * @param r           Runnable
     * @param delayMillis 延迟执行时间
     */
    public static void runOnUI(Runnable r, long delayMillis) {
        // This always posts, even from the main thread, so the task never runs inline.
        INSTANCE.mainHandler().postDelayed(r, delayMillis);
    }

    /**
     * 判断是否主线程
     *
     * @return true:主线程
     */
    public static boolean isUIThread() {
        // myLooper is null on a thread without a looper, which never equals the main looper, so
        // the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
