/*
 * Runs periodic ping and traceroute probes against a set of IP addresses through a native library
 * and hands the results to optional listeners. Address changes, destroy, periodic rounds and
 * native results are posted to a main-looper Handler, so those steps run one after another on the
 * main thread. Adding an address sets up the native side once, stores the address by id, then
 * starts a ping and a traceroute and registers the address natively. Each interval, a handler
 * message submits every stored address again. Native results are matched back to their address by
 * id before they reach the listener.
 */
package com.obterex.sdk.net_probe;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetProbe {
    private static final String TAG = "NetProbe";

    static {
        System.loadLibrary("NetProbe");
        Version.print();
    }

    /**
     * Addresses currently probed, keyed by Addr.id; native results carry this id so the matching
     * Addr can be found again.
     */
    private static final SparseArray<Addr> sCurrentAddr = new SparseArray<>();
    /**
     * Runs posted work in order and delivers the WHAT__EXEC_TASKS message that starts each probe
     * round.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT__EXEC_TASKS) {
                execTasks();
            }
        }
    };
    private static PingCallback sPingCallback;
    private static TraceRouteCallback sTraceRouteCallback;
    private static final int WHAT__EXEC_TASKS = 1;
    /**
     * Seconds between probe rounds. setInterval keeps it at 60 or more, while the default is 300.
     */
    private static int sInterval = 300;
    private static boolean sEnabled = false;
    /**
     * Set once jniStartService has run and a round is scheduled, so the service is not started
     * twice.
     */
    private static boolean sRunning = false;

    /**
     * Disabling cancels the pending round and clears sRunning so that a later enable can start
     * again. Enabling starts the service only if addresses are already stored; otherwise the first
     * added address starts it.
     */
    public static void setEnabled(boolean enable) {
        if (isBlockList()) {
            return;
        }
        sEnabled = enable;
        if (!enable) {
            sRunning = false;
            sHandler.removeMessages(WHAT__EXEC_TASKS);
        }
        startRun();
    }

    /**
     * Values below 60 are raised to 60, so 30 becomes 60 and 120 stays 120. The new value takes
     * effect at the next delayTask call and does not change a round that is already scheduled.
     */
    public static void setInterval(int second) {
        if (isBlockList()) {
            return;
        }
        sInterval = Math.max(second, 60);
    }

    public static void setTraceRouteCallback(TraceRouteCallback callback) {
        if (isBlockList()) {
            return;
        }
        sTraceRouteCallback = callback;
    }

    public static void setPingCallback(PingCallback callback) {
        if (isBlockList()) {
            return;
        }
        sPingCallback = callback;
    }

    /**
     * addr is read here for the log line, so a null addr throws in the caller before anything is
     * posted.
     */
    public static void addIPAddr(Addr addr) {
        if (isBlockList()) {
            return;
        }
        Log.d(TAG, "addIPAddr.ip: " + addr.ip);
        sHandler.post(() -> addIPAddrImpl(addr));
    }

    /**
     * Each address is then added one at a time on the handler thread and goes through the same
     * duplicate check.
     */
    public static void addIPAddr(Collection<Addr> addr) {
        if (isBlockList()) {
            return;
        }
        sHandler.post(() -> addIPAddrImpl(addr));
    }

    public static void clearIPAddr() {
        if (isBlockList()) {
            return;
        }
        Log.d(TAG, "clearIPAddr");
        sHandler.post(NetProbe::clearIPAddrImpl);
    }

    public static void destroy() {
        if (isBlockList()) {
            return;
        }
        Log.d(TAG, "destroy");
        sHandler.post(NetProbe::destroyImpl);
    }

    /**
     * On API level 34 and above every public entry point returns at once, so no probing takes
     * place there.
     */
    private static boolean isBlockList() {
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * jniIsInitialize makes repeated calls return early. Failures in the logging and IPv6 settings
     * are caught and logged, so setup still goes on to register both result callbacks.
     */
    private static void initialize() {
        if (jniIsInitialize()) {
            return;
        }
        jniInstantiate();
        Log.d(TAG, "libNetProbe.so version: " + jniVersion());
        jniSetMagicNum(32);
        try {
            jniDisableNetLog();
            jniEnableIPV6(true);
            jniSetErrorLogMode();
        } catch (Throwable t) {
            Log.w(TAG, "NetProbe.initialize error", t);
        }
        jniSetPingCallback();
        jniSetTraceRouteCallback();
    }

    /**
     * An address whose ip and port are already stored is skipped. startRun is still tried either
     * way, so any add can start a service that is enabled and waiting.
     */
    private static void addIPAddrImpl(Addr addr) {
        initialize();
        if (checkIsNewAddr(addr)) {
            sCurrentAddr.put(addr.id, addr);
            jniPing(addr.ip, addr.id);
            jniTraceRoute(addr.ip, addr.id);
            jniAddIPAddr(addr.ip, addr.port);
        }
        startRun();
    }

    /**
     * Linear scan using Addr.equals, which compares only ip and port. A new Addr with the same ip
     * and port but a different id therefore counts as existing.
     */
    private static boolean checkIsNewAddr(Addr addr) {
        for (int i = 0; i < sCurrentAddr.size(); i++) {
            final Addr value = sCurrentAddr.valueAt(i);
            if (addr.equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static void addIPAddrImpl(Collection<Addr> addrs) {
        for (final Addr addr : addrs) {
            addIPAddrImpl(addr);
        }
    }

    /**
     * Starts only when the module is enabled, not already running and holding at least one
     * address. The first round is scheduled one full interval later, not at once.
     */
    private static void startRun() {
        if (!sEnabled || sRunning || sCurrentAddr.size() == 0) {
            return;
        }
        jniStartService();
        delayTask();
        sRunning = true;
    }

    /**
     * sRunning is left set, so execTasks keeps rescheduling itself and probing picks up again once
     * addresses are added.
     */
    private static void clearIPAddrImpl() {
        sCurrentAddr.clear();
        jniClearIPAddr();
    }

    /**
     * Clears addresses, listeners and the pending round. setEnabled(true) is needed again before
     * probing can restart.
     */
    private static void destroyImpl() {
        sEnabled = false;
        sCurrentAddr.clear();
        sPingCallback = null;
        sTraceRouteCallback = null;
        sHandler.removeMessages(WHAT__EXEC_TASKS);
        jniDestroy();
        sRunning = false;
    }

    /**
     * Removing pending messages first keeps at most one round queued; with sInterval 300 the next
     * round fires 300000 ms later.
     */
    private static void delayTask() {
        if (!sEnabled) {
            return;
        }
        sHandler.removeMessages(WHAT__EXEC_TASKS);
        sHandler.sendEmptyMessageDelayed(WHAT__EXEC_TASKS, sInterval * 1000L);
    }

    /**
     * The map is emptied before the copy is added back, so checkIsNewAddr does not reject each
     * address as a duplicate of itself. Each address is pinged, traced and registered again under
     * its original id. startRun returns early here because sRunning is set, and the next round is
     * then scheduled.
     */
    private static void execTasks() {
        if (sCurrentAddr.size() == 0) {
            delayTask();
            return;
        }
        final SparseArray<Addr> clone = sCurrentAddr.clone();
        sCurrentAddr.clear();
        for (int i = 0; i < clone.size(); i++) {
            final Addr value = clone.valueAt(i);
            addIPAddrImpl(value);
        }
        delayTask();
    }

    /**
     * Drops the result when no listener is set or the id is no longer stored, for example after
     * clearIPAddr. Otherwise null data becomes an empty string and every backslash is removed.
     */
    private static void handleTraceRouteDataImpl(String data, int id) {
        final TraceRouteCallback callback = sTraceRouteCallback;
        if (callback == null) {
            return;
        }
        final Addr addr = sCurrentAddr.get(id);
        if (addr == null) {
            return;
        }
        data = fixNull(data);
        data = data.replace("\\", "");
        callback.onBack(addr, data);
    }

    /**
     * The ip from native code is not used; the listener gets the stored Addr for id together with
     * the reported delay.
     */
    private static void handlePingDataImpl(String ip, int delayMillis, int id) {
        final PingCallback callback = sPingCallback;
        if (callback == null) {
            return;
        }
        final Addr addr = sCurrentAddr.get(id);
        if (addr == null) {
            return;
        }
        callback.onBack(addr, delayMillis);
    }

    /**
     * Invoked from native code; the result is posted so that the id lookup runs on the thread that
     * changes sCurrentAddr.
     */
    private static void onNativeTraceRouteCallback(String data, int id) {
        sHandler.post(() -> handleTraceRouteDataImpl(data, id));
    }

    /**
     * Same hand-off as the traceroute result: the ping result is posted and matched by id on the
     * handler thread.
     */
    private static void onNativePingCallback(String ip, int avgDly, int id) {
        sHandler.post(() -> handlePingDataImpl(ip, avgDly, id));
    }

    private static String fixNull(String data) {
        if (data == null) {
            data = "";
        }
        return data;
    }

    private static native void jniInstantiate();

    private static native boolean jniIsInitialize();

    private static native String jniVersion();

    private static native void jniSetMagicNum(int version);

    private static native void jniSetPingCallback();

    private static native void jniSetTraceRouteCallback();

    private static native void jniDisableNetLog();

    private static native void jniSetErrorLogMode();

    private static native void jniEnableIPV6(boolean enable);

    private static native void jniStartService();

    private static native int jniPing(String ip, int id);

    private static native int jniTraceRoute(String ip, int id);

    private static native void jniAddIPAddr(String ip, int port);

    private static native void jniClearIPAddr();

    private static native void jniDestroy();

    public interface TraceRouteCallback {
        void onBack(Addr addr, String data);
    }

    public interface PingCallback {
        void onBack(Addr addr, int delay_ms);
    }

    /**
     * id comes from a shared counter, so it differs for each instance and is the key native
     * results refer to. Equality and hashing use only ip and port.
     */
    public static class Addr {
        private final static AtomicInteger sCounter = new AtomicInteger();
        public final int id;
        public final String ip;
        public final int port;

        public Addr(String ip, int port) {
            this.id = sCounter.getAndIncrement();
            this.ip = ip;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Addr addr = (Addr) o;
            return port == addr.port && Objects.equals(ip, addr.ip);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ip, port);
        }

        @Override
        public String toString() {
            return "Addr{" +
                    "id=" + id +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    '}';
        }
    }
}
