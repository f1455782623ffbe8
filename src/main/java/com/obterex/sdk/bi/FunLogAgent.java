/*
 * Serves as the app-facing entry point of the analytics agent: a lazily created singleton that
 * keeps the context, config, report callback and a sampling flag. preInit only prepares the
 * database. initLogAgent stores the context and config, starts BIReport, calls reportCache and
 * launch, and hooks into app lifecycle and notification events. User, player and game values go to
 * FPCacheManager, and the track methods hand events to BaseComponent. Until initLogAgent has run,
 * setRUMFrequency returns at once and BIReport.report drops events.
 */
package com.obterex.sdk.bi;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.component.BaseComponent;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.bi.component.HeartBeatInternal;
import com.obterex.sdk.bi.component.MonitorComponent;
import com.obterex.sdk.bi.util.FunSPUtil;
import com.obterex.sdk.core.orm.DbManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FunLogAgent {

    public static final String VERSION = "1.8.0";
    /**
     * Preference keys: the last sampling frequency and the sampling result drawn for it.
     */
    public static final String FREQUENCY = "RUMFrequency";
    public static final String ACTIVATE = "RUMActivate";

    private FPLogAgentConfig mConfig;
    private Context mContext;
    private onReportCallback onReportCallback;
    private boolean isInit = false;
    /**
     * Gates trackRUM; it stays false until setRUMFrequency reads a true sampling result from
     * preferences.
     */
    private Boolean mRUMActivate = false;

    static {
        FunLog.logVersion("fp.logAgent", "1.13.0", "2.13.0", "2510f457656ca1190296196180c4e4fb2ed3c4f6");
    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceImpl {
        private static final FunLogAgent mInstance = new FunLogAgent();
    }

    public static FunLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 数据分析SDK预初始化
     *
     * @param context 上下文
     */
    public void preInit(Context context) {
        if (context == null) {
            FunLog.e("[BIReport|preInit]:context == null");
            return;
        }
        FunLog.i("[BIReport|preInit]:preInit success");
        // Only the database is set up here and nothing is stored, so initLogAgent is still needed
        // before anything is reported.
        DbManagerImpl.initDB(context);
    }

    /**
     * 数据分析SDK初始化
     *
     * @param context 上下文
     * @param config  初始化配置
     */
    public void initLogAgent(Context context, FPLogAgentConfig config) {
        if (context == null) {
            FunLog.e("[BIReport|init]:context == null");
            return;
        }
        if (config == null) {
            FunLog.e("[BIReport|init]:config == null");
            return;
        }
        // A repeat call returns here, so a different config passed later is ignored.
        if (isInit) {
            FunLog.i("[BIReport|init]:init success");
            return;
        }
        mContext = context;
        // The config is set before BIReport.init because BIReport's first periodic run reads the
        // batch size and period from getConfig.
        mConfig = config;
        BIReport.getInstance().init(mContext);
        isInit = true;
        BaseComponent.getInstance().reportCache();

        getCoreComponent().launch();

        FunLog.d("[LogAgent] init success:[" + VERSION + "]");

        registerLifecycleCallback();

        addFunNotify();

    }

    /**
     * Handles only the traceRum action. eventName, tag and details come from the bundle, and the
     * event reaches trackRUM only when details is a Map; a missing bundle or non-Map details drops
     * it.
     */
    FunNotify.Listener listener = (action, bundle) -> {
        if ("traceRum".equals(action)) {
            if (bundle == null) {
                return;
            }
            String eventName = (String) bundle.get("eventName");
            String tag = (String) bundle.get("tag");
            if (bundle.get("details") != null) {
                if (bundle.get("details") instanceof Map) {
                    Map<String, Object> details = (Map<String, Object>) bundle.get("details");
                    trackRUM(eventName, tag, details);
                }
            }
        }
    };

    private void addFunNotify() {
        FunNotify.delete(listener);
        FunNotify.add(listener);
    }

    /**
     * Samples this install for RUM tracking at a rate of frequency per 1000. A new draw happens
     * only when no frequency is stored yet or the stored one differs; otherwise the stored result
     * is reused, so the decision holds across launches. Example: frequency 250 activates when
     * nextInt(1000) returns 0 to 249, about one install in four; 0 never activates and 1000 always
     * does.
     */
    public void setRUMFrequency(int frequency) {
        // 生成0~1000之间的随机整数
        if (frequency < 0 || frequency > 1000 || mContext == null) {
            FunLog.d("[LogAgent] frequency out of range");
            return;
        }
        // A value of -1 means no frequency has been stored yet.
        int storedFrequency = FunSPUtil.getInt(mContext, FREQUENCY, -1);
        if (storedFrequency == -1 || frequency != storedFrequency) {
            int result = new Random().nextInt(1000);
            FunSPUtil.putBool(mContext, ACTIVATE, result < frequency); // 存储判断结果
            FunSPUtil.putInt(mContext, FREQUENCY, frequency); // 存储传入的频率值
            FunLog.d("[LogAgent] frequency:" + frequency + "result: " + result);
        }
        // The flag is read back from preferences on every valid call, including calls where no new
        // draw happened.
        mRUMActivate = FunSPUtil.getBool(mContext, ACTIVATE);
        FunLog.d("[LogAgent] RUMActivate:" + mRUMActivate);
    }

    /**
     * The heartbeat runs only while the app is in the foreground. Resume starts it and calls
     * focusIn, stop halts it and calls focusOut, and destroy ends the session and the launch.
     */
    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FunLogAgent", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onResumed() {
                HeartBeatInternal.getInstance().start(false);
                CoreComponent.getInstance().focusIn();
            }

            @Override
            public void onStopped() {
                HeartBeatInternal.getInstance().stop();
                CoreComponent.getInstance().focusOut();
            }

            @Override
            public void onDestroyed() {
                CoreComponent.getInstance().sessionEnd();
                CoreComponent.getInstance().launchEnd();
            }

        });
    }

    /**
     * Both component getters return the shared singleton instances.
     */
    public CoreComponent getCoreComponent() {
        return CoreComponent.getInstance();
    }

    public MonitorComponent getMonitorComponent() {
        return MonitorComponent.getInstance();
    }

    public FPLogAgentConfig getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * @param userId           用户唯一标识
     * @param userCreateTimeMs 用户创建时间:毫秒时间戳
     */
    public void setUserInfo(String userId, long userCreateTimeMs) {
        // Stored in FPCacheManager for later events; nothing is sent here.
        FPCacheManager.getInstance().setFpid(userId);
        FPCacheManager.getInstance().setUserCreateTimeTs(userCreateTimeMs);
    }

    /**
     * @param gameUid         用户角色唯一标识ID:游戏上报的角色ID
     * @param gameUidCreateTs 用户角色创建时间，毫秒时间戳
     * @param level           用户当前账号等级
     * @param vipLevel        用户当前账号VIP等级
     * @param aid             用户联盟id
     * @param gameServerId    用户游戏区服ID
     */
    public void setPlayerInfo(String gameUid, long gameUidCreateTs, int level, int vipLevel, String aid, String gameServerId) {
        FPCacheManager.getInstance().setGameUid(gameUid);
        FPCacheManager.getInstance().setGameUidCreateTs(gameUidCreateTs);
        FPCacheManager.getInstance().setLevel(level);
        FPCacheManager.getInstance().setVipLevel(vipLevel);
        FPCacheManager.getInstance().setAid(aid);
        FPCacheManager.getInstance().setGameServerId(gameServerId);
    }

    /**
     * 游戏版本号
     *
     * @param gameVersion 游戏版本号
     */
    public void setGameInfo(String gameVersion) {
        FPCacheManager.getInstance().setGameVersion(gameVersion);
    }

    public void setAreaID(String areaID) {
        FPCacheManager.getInstance().setAreaID(areaID);
    }

    /**
     * 防沉迷下线
     */
    public void antiAddictionKickOff() {
        CoreComponent.getInstance().antiAddictionKickOff();
    }

    /**
     * 用户认证
     */
    public void userCertification(int certificateStatus) {
        CoreComponent.getInstance().userCertification(certificateStatus);
    }

    public void onGameStart() {
        CoreComponent.getInstance().onGameStart();
    }

    /**
     * 切换游戏账号
     */
    public void onSwitchAccount() {
        // sessionEnd is called before the player values are cleared, so it runs while the previous
        // player's data is still cached. The user id, game version and area id are kept.
        CoreComponent.getInstance().sessionEnd();
        FPCacheManager.getInstance().setGameUid("");
        FPCacheManager.getInstance().setGameUidCreateTs(0);
        FPCacheManager.getInstance().setVipLevel(0);
        FPCacheManager.getInstance().setAid("");
        FPCacheManager.getInstance().setLevel(0);
        FPCacheManager.getInstance().setGameServerId("");
    }

    /**
     * 数据分析上报API
     *
     * @param eventName 事件名称
     * @param tag       事件标签
     */
    public void track(String eventName, String tag) {
        // Missing details and props are passed to BaseComponent as null.
        BaseComponent.getInstance().traceEvent(eventName, tag, null, null);
    }

    /**
     * 数据分析上报API
     *
     * @param eventName 事件名称
     * @param tag       事件标签
     * @param details   事件详情字段
     */
    public void track(String eventName, String tag, Map<String, Object> details) {
        BaseComponent.getInstance().traceEvent(eventName, tag, details, null);
    }

    public void trackCustom(String eventTag, Map<String, Object> data) {
        BaseComponent.getInstance().trackCustom(eventTag, data);
    }

    /**
     * Sends only when sampling marked this install active, under the event name
     * service_monitoring, with the same false flag that trackRisk passes.
     */
    public void trackRUM(String eventName, String tag, Map<String, Object> details) {
        if (mRUMActivate) {
            BaseComponent.getInstance().traceEvent("service_monitoring", tag, false, details, null, null);
        }
    }

    public void trackRisk(String eventName, String tag, Map<String, Object> details) {
        BaseComponent.getInstance().traceEvent(eventName, tag, false, details, null, null);
    }

    public void trackNetProbe(String eventName, Map<String, Object> details) {
        BaseComponent.getInstance().traceNetProbe(eventName, details);
    }

    /**
     * 数据分析上报API
     *
     * @param eventName 事件名称
     * @param tag       事件标签
     * @param details   事件详情字段
     * @param props     事件的自定义属性
     */
    public void track(String eventName, String tag, Map<String, Object> details, Map<String, Object> props) {
        BaseComponent.getInstance().traceEvent(eventName, tag, details, props);
    }

    /**
     * 数据分析上报API
     *
     * @param eventName 事件名称
     * @param tag       事件标签
     * @param details   事件详情字段
     * @param props     事件的自定义属性
     * @param basic     基础字段
     */
    public void track(String eventName, String tag, Map<String, Object> details, Map<String, Object> props, Map<String, Object> basic) {
        BaseComponent.getInstance().traceEvent(eventName, tag, details, props, basic);
    }

    /**
     * BIReport calls this, when a callback is set, with each batch after every send attempt,
     * whether or not the server answered ok.
     */
    public interface onReportCallback {
        void onCallback(List<ReportEvent> request);
    }

    public onReportCallback getReportCallback() {
        return onReportCallback;
    }

    public void setReportCallback(onReportCallback callback) {
        onReportCallback = callback;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Returns the basic game fields from BaseComponent as a JSON string once initLogAgent has run,
     * or an empty string before that.
     */
    public String getTrackingInfo() {
        if (isInit) {
            Map<String, Object> param = BaseComponent.getInstance().basicForGame();
            JSONObject jsonObject = new JSONObject(param);
            return jsonObject.toString();
        } else {
            return "";
        }
    }
}
