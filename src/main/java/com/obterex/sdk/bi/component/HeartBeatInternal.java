/*
 * Repeats a heart_beat event on the main looper, at the interval from the agent config, as a
 * singleton. start() posts the runnable once and later calls only update isFirst; each run reports
 * and then reschedules itself. stop() removes the pending run, sends one last report and resets
 * RANK. isFirst decides whether the next report sends anything, and every report sets it to true.
 */
package com.obterex.sdk.bi.component;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HeartBeatInternal {
    public static HeartBeatInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private static final AtomicLong RANK = new AtomicLong(1);
    private boolean isRunning = false;
    private volatile boolean isFirst = false;
    private Handler mHandle;
    /**
     * Reschedules itself after each report and reads the interval again each time, so a changed
     * config takes effect on the next tick.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            report();
            mHandle.postDelayed(this, FunLogAgent.getInstance().getConfig().getLogAgentHeartbeatInterval());
        }
    };

    public void start(boolean isFirst) {
        this.isFirst = isFirst;
        if (isRunning) {
            FunLog.d("[LogAgent|HeartBeatInternal] is running");
            return;
        }
        if (mHandle == null) {
            // Bound to the main looper, so report() always runs on the main thread.
            mHandle = new Handler(Looper.getMainLooper());
        }
        mHandle.post(runnable);
        isRunning = true;
    }

    public void stop() {
        if (!isRunning) {
            FunLog.d("[LogAgent|HeartBeatInternal] not running");
            return;
        }
        mHandle.removeCallbacks(runnable);
        // A final report covers the partial interval, although its duration field still carries
        // the full configured interval.
        report();
        RANK.set(1);
        isRunning = false;
    }

    private void report() {
        if (isFirst) {
            FunLog.d("[LogAgent|HeartBeatInternal] report");
            ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
            // 单独处理一下areaId字段。
            BaseComponent.getInstance().mapPut(properties, "area_id", FPCacheManager.getInstance().getAreaID());
            BaseComponent.getInstance().mapPut(properties, "duration", FunLogAgent.getInstance().getConfig().getLogAgentHeartbeatInterval());
            BaseComponent.getInstance().traceEvent("heart_beat", "core", properties, null);
        }
        // Example: after start(false) the immediate first tick sends nothing, and every later tick
        // reports.
        isFirst = true;
    }

    private static class InstanceImpl {
        private static final HeartBeatInternal mInstance = new HeartBeatInternal();
    }
}
