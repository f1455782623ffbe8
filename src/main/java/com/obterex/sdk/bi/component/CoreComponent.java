/*
 * Tracks the app's launch and session lifecycle as a singleton and turns it into core analytics
 * events sent through BaseComponent.getInstance().traceEvent. The launch and session ids are
 * written to shared preferences when they start and cleared to an empty string once their end
 * event is sent. A non-empty cached id at the next launch therefore means that end was never
 * reported. launch() re-sends those missed session_end and launch_end events before it creates its
 * own id. onGameStart() and sessionEnd() bracket each session, onGameStart() also starts
 * HeartBeatInternal, and launchEnd() closes the launch.
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.util.FunSPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CoreComponent {

    /**
     * These keys back the recovery cache: the open launch or session id, the time its end was
     * recorded (0 while it is still open) and the last session length in milliseconds.
     */
    public static final String SP_LAUNCH_END_CACHE = "SP_LAUNCH_END_CACHE";
    public static final String SP_LAUNCH_END_CACHE_TS = "SP_LAUNCH_END_CACHE_TS";
    public static final String SP_SESSION_END_CACHE = "SP_SESSION_END_CACHE";
    public static final String SP_SESSION_END_CACHE_TS = "SP_SESSION_END_CACHE_TS";
    public static final String SP_SESSION_END_CACHE_LENGTH_TS = "SP_SESSION_END_CACHE_LENGTH_TS";
    /**
     * Set to 1 after the first launch_start, so only a stored value missing (read as the -1
     * default) counts as a first open.
     */
    private static final String SP_FIRST_OPEN = "SP_FIRST_OPEN";

    public static CoreComponent getInstance() {
        return InstanceImpl.mInstance;
    }

    private long launchStartTs;
    /**
     * Set by createSessionId; sessionEnd and onGameStop subtract it from the current time to get
     * session_length, so it stays 0 until a session has started.
     */
    private long sessionStartTs = 0;

    /**
     * Non-empty while a launch is open; launchEnd resets it to an empty string rather than null,
     * which launch() also treats as not launched.
     */
    public String mLaunchId;

    /**
     * Non-null only between onGameStart and sessionEnd or onGameStop; both end paths return early
     * on null, so each session ends at most once.
     */
    public String mSessionId;

    /**
     * Returned as-is to callers, so they share and mutate this one map; being a ConcurrentHashMap
     * it rejects null keys and values.
     */
    private final Map<String, Object> mCorePropertiesParams = new ConcurrentHashMap<>();

    public Map<String, Object> getCorePropertiesParams() {
        return mCorePropertiesParams;
    }

    /**
     * MonitorComponent reads this for user_id; while it is null, mapPut leaves that key out.
     */
    public String mUserId;

    /**
     * 本次游戏启动的标识。重启游戏这个创建新的 launch_id.
     */
    public void launch() {
        // A second call while a launch is open is rejected, so the recovery events below are sent
        // at most once per launch.
        if (!TextUtils.isEmpty(mLaunchId)) {
            FunLog.e("[FPLogAgent launch] fail: app already launch");
            return;
        }
        // 修补重启sessionid，带上上一次sessionid
        sessionFix();
        // 补发上一次的 launch_end
        launchFix();
        // sessionFix and launchFix must run before this line because they read the previous run's
        // SP_LAUNCH_END_CACHE, which is overwritten just below; sessionFix also uses that old
        // value as its launch_id.
        mLaunchId = createLaunchId();
        // 进行补发
        FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, mLaunchId);
        // A timestamp of 0 marks this launch as still open until launchEnd writes the real time.
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE_TS, 0);

        BaseComponent.getInstance().traceEvent("launch_start", "core", null, null);
        // Checked after launch_start is traced, so first_open always follows it in the event
        // stream.
        if (FunSPUtil.getInt(FunLogAgent.getInstance().getContext(), SP_FIRST_OPEN, -1)
                == -1) {
            BaseComponent.getInstance().traceEvent("first_open", "core", null, null);
            FunSPUtil.putInt(FunLogAgent.getInstance().getContext(), SP_FIRST_OPEN, 1);
        }
    }

    /**
     * Rebuilds an earlier run's launch_end from preferences, passing the cached id and time as
     * launch_id and event_ts in otherParams.
     */
    private void launchFix() {
        String launchEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
        long launchEndCacheTs = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE_TS, 0);
        FunLog.d("launchFix tracking launchEndCache:" + launchEndCache);
        FunLog.d("launchFix fix launchEndCacheTS:" + launchEndCacheTs);
        // The cache is cleared after launch_end, so only an unfinished launch is re-sent;
        // a timestamp of 0 (end never recorded) falls back to the current time.
        if (!launchEndCache.isEmpty()) {
            if (launchEndCacheTs == 0 ) {
                launchEndCacheTs = System.currentTimeMillis();
            }
            FunLog.d("[tracking | 触发补发机制，重新发送launch_end]");
            Map<String, Object> otherParams = new HashMap<>();
            otherParams.put("event_ts", launchEndCacheTs);
            otherParams.put("launch_id", launchEndCache);
            BaseComponent.getInstance().traceEvent("launch_end", "core", true, null, null, otherParams);
        }
    }

    /**
     * Re-sends the previous run's session_end while its id is still cached. If the session was
     * never ended, with time 0 and length 0, it is sent with event_ts set to now and
     * session_length 0. If sessionEnd had already stored a time and length before the process
     * stopped, those stored values are used.
     */
    private void sessionFix() {
        // 查询上一次session_id
        String sessionEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, "");
        String launchEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
        FunLog.d("sessionFix tracking launchEndCache:" + sessionEndCache);
        FunLog.d("sessionFix fix launchEndCacheTS:" + launchEndCache);
        if (!sessionEndCache.isEmpty()) {
            // 查询上一次session_end时间
            Map<String, Object> properties = new ConcurrentHashMap<>();
            Map<String, Object> otherParams = new HashMap<>();
            long sessionEndCacheTs = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_TS, 0);
            // 查询上一次session时长
            long sessionEndCacheLengthTs = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(),
                    SP_SESSION_END_CACHE_LENGTH_TS,
                    0);
            FunLog.d("sessionFix tracking sessionEndCacheTs:" + sessionEndCacheTs);
            FunLog.d("sessionFix fix sessionEndCacheLengthTs:" + sessionEndCacheLengthTs);
            if (sessionEndCacheTs == 0) {
                sessionEndCacheTs = System.currentTimeMillis();
            }
            FunLog.d("[tracking | 触发补发机制，重新发送session_end]");
            otherParams.put("event_ts", sessionEndCacheTs);
            otherParams.put("session_id", sessionEndCache);
            otherParams.put("launch_id", launchEndCache);
            // The length is a boxed primitive here and so never null, which means mapPut always
            // stores it.
            BaseComponent.getInstance().mapPut(properties, "session_length", sessionEndCacheLengthTs);
            BaseComponent.getInstance().traceEvent("session_end", "core", true, properties, null, otherParams);
        }
    }

    /**
     * 玩家每次切入到游戏界面，标识一段游戏的交互过程，该事件一定发生在 launch_start 事件之后。
     */
    public void onGameStart() {
        // createSessionId also resets sessionStartTs, so the length measured at the end counts
        // from this point.
        mSessionId = createSessionId();
        // 游戏启动时，记录 session id 用于结束时上报时间
        FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, mSessionId);
        // Both values are zeroed so that a session cut off before sessionEnd is later re-sent with
        // the next launch's time and a length of 0.
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_TS, 0);
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_LENGTH_TS, 0);
        BaseComponent.getInstance().traceEvent("session_start", "core", null, null);
        // start(true) makes the first heartbeat tick report at once; if the heartbeat is already
        // running, this call only sets that flag.
        HeartBeatInternal.getInstance().start(true);
    }

    /**
     * 玩家每次切出到游戏界面，标识一段游戏的交互过程，该事件一定发生在 launch_start 事件之后。
     */
    public void sessionEnd() {
        // 如果未进行过session_start处理，不触发session_end
        if (mSessionId == null) {
            return;
        }
        FunLog.d("sessionEnd start");
        // The time and length are saved before the event is sent. If the process dies before the
        // cache is cleared below, the next launch re-sends this session with the real values.
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_TS, System.currentTimeMillis());
        // 使用缓存文件来记录时长
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_LENGTH_TS, System.currentTimeMillis() - sessionStartTs);

        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        // 其他参数
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("event_ts", DeviceUtils.getFPCurrentTimeMillis());
        // Example: a sessionStartTs of 1000 and a current time of 61000 give a session_length of
        // 60000 ms.
        BaseComponent.getInstance().mapPut(properties, "session_length", System.currentTimeMillis() - sessionStartTs);
        BaseComponent.getInstance().traceEvent("session_end", "core", true, properties, null, otherParams);
        // Clearing the cached id marks the session as reported, so sessionFix will not send it
        // again.
        FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, "");
        mSessionId = null;
    }

    /**
     * 上报 launch_end，并记录其时间用于补发
     */
    public void launchEnd() {
        // A null or empty id means no launch is open, so a repeated call sends nothing.
        if (mLaunchId == null || mLaunchId.isEmpty()) {
            return;
        }
        // Stored before sending for the same reason as in sessionEnd: a launch_end cut off before
        // the clear below keeps its real time.
        FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE_TS, System.currentTimeMillis());
        // 其他参数
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("event_ts", DeviceUtils.getFPCurrentTimeMillis());
        BaseComponent.getInstance().traceEvent("launch_end", "core", true, null, null, otherParams);
        FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
        // Resetting to an empty string lets launch() open a new launch later.
        mLaunchId = "";
    }

    /**
     * 统计接入 SDK 的游戏与用户交互的时长。
     */
    public void focusIn() {
        BaseComponent.getInstance().traceEvent("focus_in", "core", null, null);
    }

    public void focusOut() {
        BaseComponent.getInstance().traceEvent("focus_out", "core", null, null);
    }

    /**
     * 上报 session_end，不记录补发缓存
     */
    private void onGameStop() {
        // 如果未进行过session_start处理，不触发session_end
        if (mSessionId == null) {
            return;
        }
        // Unlike sessionEnd, this leaves the preference cache untouched and passes no otherParams,
        // so a session still cached here would be re-sent by sessionFix at the next launch.
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        BaseComponent.getInstance().mapPut(properties, "session_length", System.currentTimeMillis() - sessionStartTs);
        BaseComponent.getInstance().traceEvent("session_end", "core", properties, null);
        mSessionId = null;
    }

    /**
     * 防沉迷被踢
     */
    public void antiAddictionKickOff() {
        BaseComponent.getInstance().traceEvent("anti_addiction_kick_off", "core", null, null);
    }

    /**
     * 实名认证时上报
     */
    public void userCertification(int certificateStatus) {
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        BaseComponent.getInstance().mapPut(properties, "certificate_status", certificateStatus);
        BaseComponent.getInstance().traceEvent("user_certification", "core", properties, null);
    }

    /**
     * This also stamps launchStartTs; each call appends a fresh random UUID, so every id is new.
     */
    private String createLaunchId() {
        launchStartTs = System.currentTimeMillis();
        return FunStrUtil.format("launch_{0}", UUID.randomUUID().toString());
    }

    /**
     * Resets sessionStartTs, the base that session_length is measured from, and returns session_
     * plus a random UUID.
     */
    private String createSessionId() {
        sessionStartTs = System.currentTimeMillis();
        return FunStrUtil.format("session_{0}", UUID.randomUUID().toString());
    }

    /**
     * Holder idiom: the single instance is built when getInstance first loads this class, with JVM
     * class initialisation making it happen once.
     */
    private static class InstanceImpl {
        private static final CoreComponent mInstance = new CoreComponent();
    }
}
