/*
 * Wraps the FunLogAgent analytics singleton in a singleton facade that configures it and turns SDK
 * actions into tracked events. preInit and init configure the agent; init finishes its setup on a
 * 500 ms delayed Handler task. The login and order helpers build field maps from their arguments
 * and FPXData, and send them through traceEvent with category "core". traceEvent sends three event
 * names down a special path and all others straight to FunLogAgent.track. gameStart copies the
 * stored role data into the agent and falls back to zero for numbers it can't parse.
 */
package com.obterex.sdk.fpx.core.log_agent;

import android.content.Context;
import android.os.Handler;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FPXLogAgent {

    /**
     * Passed to setLogAgentMaxSize in init.
     */
    private static final int MAX_SIZE = 10000;

    private boolean isInit = false;

    /**
     * Holder idiom: the JVM creates mInstance only when getInstance first touches this class, and
     * class initialisation is thread-safe, so there is one instance and no locking.
     */
    private static class InstanceImpl {
        private static final FPXLogAgent mInstance = new FPXLogAgent();
    }

    public static FPXLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXLogAgent() {

    }


    /**
     * log sdk基础信息的初始化
     */
    public void preInit(Context context) {
        FunLogAgent.getInstance().preInit(context);
    }



    /**
     * Builds the config synchronously, but the agent only receives it when the delayed task runs,
     * so calls made in the first 500 ms reach an agent that has not been given this config.
     */
    public void init(String appId, String appKey, String url, String channelID, String subChannelID,
                     String packageId, String smRate) {
        FunLog.i("[FPXLogAgent|init] appId:[{0}], url:[{1}]", appId, url);
        FPLogAgentConfig logConfig = new FPLogAgentConfig();
        //init field
        logConfig.setLogAgentAppId(appId);
        logConfig.setLogAgentAppKey(appKey);
        logConfig.setLogAgentUrl(url);

        // Fixed tuning: max size 10000, heartbeat interval 60000 (1000 * 60), report size 50 and
        // report time 5000 (1000 * 5).
        logConfig.setLogAgentMaxSize(MAX_SIZE);
        logConfig.setLogAgentHeartbeatInterval(1000 * 60);
        logConfig.setLogAgentReportSize(50);
        logConfig.setLogAgentReportTime(1000 * 5);
        logConfig.setChannelId(channelID);
        logConfig.setSubChannelId(subChannelID);
        logConfig.setPkgChannel(packageId);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread. The context comes from FPXInternal when the task runs,
        // not when init is called.
        new Handler().postDelayed(() -> {
            FunLogAgent.getInstance().initLogAgent(FPXInternal.getInstance().getContext(), logConfig);
            FunLogAgent.getInstance().setRUMFrequency(StringUtil.toInt(smRate));
            // Passes each reported event's name and data to BITestManager.
            FunLogAgent.getInstance().setReportCallback(new FunLogAgent.onReportCallback() {
                @Override
                public void onCallback(List<ReportEvent> events) {
                    for (ReportEvent event : events) {
                        BITestManager.getInstance().testToolTypeBI(event.getEventName(), event.getEventData());
                    }
                }
            });
        }, 500L);

    }




    /**
     * The area id and the version go to two separate agent setters.
     */
    public void setGameInfo(String areaId, String version) {
        FunLogAgent.getInstance().setAreaID(areaId);
        FunLogAgent.getInstance().setGameInfo(version);
    }

    /**
     * call this function when user switch account
     */
    public void switchAccount() {
        // Notifies the agent first, then clears the user to an empty id and 0.
        FunLogAgent.getInstance().onSwitchAccount();
        FunLogAgent.getInstance().setUserInfo("", 0L);
    }

    public String getTrackingInfo() {
        return FunLogAgent.getInstance().getTrackingInfo();
    }

    /**
     * user center 相关埋点
     */
    public void startLogin() {
        // Any Throwable while building or sending the event is printed and swallowed, so tracking
        // never breaks the login flow; the same holds for the other event helpers below.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "third_party_login_start");
            map.put("datafrom", "sdk");
            map.put("sys_version", "v1.0.1");
            // third_party is the "channel_id" value from the wrapper config.
            map.put("third_party", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
            getInstance().traceEvent("fp_user_center", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loginResult(boolean success, String reason) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "FPX_login_in");
            map.put("datafrom", "sdk");
            map.put("sys_version", "v1.0.1");
            map.put("login_account", FPXData.getInstance().getUserData().accountId);
            map.put("channel_uid", FPXData.getInstance().getUserData().userId);
            // The boolean is sent as 1 or 0, not true or false.
            map.put("is_succeed", success ? 1 : 0);
            map.put("reason", reason);
            getInstance().traceEvent("fp_user_center", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * order 相关埋点
     */
    public void orderClick(String productId, float price) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("iap_product_id", productId);
            // The cast drops the fraction, toward zero: a price of 4.99f is sent as 4.
            map.put("base_price", (int) price);
            getInstance().traceEvent("order_products", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void orderResultSuccess(String orderId, String productId, String iapPrice) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("order_id", orderId);
            map.put("iap_product_id", productId);
            // Here base_price is the String as passed, while orderClick sends an int.
            map.put("base_price", iapPrice);
            getInstance().traceEvent("order_products_success", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void orderResultFail(String orderId, String productId, String iapPrice, String reason) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("order_id", orderId);
            map.put("iap_product_id", productId);
            map.put("base_price", iapPrice);
            map.put("reason", reason);
            getInstance().traceEvent("order_products_fail", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void orderPayResult(int code, String msg) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pay_result_code", code);
            map.put("reason", msg);
            getInstance().traceEvent("order_pay_result", "core", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void antiAddictionKickOff()
    {
        FunLogAgent.getInstance().antiAddictionKickOff();
    }

    public void gameStart() {
        int roleLevel = 0;
        try {
            // Each of the three numbers is parsed on its own; a null or non-numeric value such as
            // "abc" logs a warning and keeps 0, while "12" gives 12.
            roleLevel = Integer.parseInt(FPXData.getInstance().getGameData().roleLevel);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }
        int vip = 0;
        try {
            vip = Integer.parseInt(FPXData.getInstance().getGameData().vipLevel);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }
        long createTime = 0L;
        try {
            createTime = Long.parseLong(FPXData.getInstance().getGameData().createTimeTs);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }
        // roleId, aid and serverId are passed as stored, without parsing.
        FunLogAgent.getInstance().setPlayerInfo(FPXData.getInstance().getGameData().roleId, createTime, roleLevel, vip, FPXData.getInstance().getGameData().aid, FPXData.getInstance().getGameData().serverId);
    }

    public void traceEvent(String event, Map<String, Object> data) {
        // Events traced without a category are filed as "custom".
        traceEvent(event, "custom", data);
    }

    public void traceRum(String key, String value, Map<String, Object> data) {
        FunLogAgent.getInstance().trackRUM(key, value, data);
    }

    public void traceEvent(String event, String category, Map<String, Object> data) {
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}]]", event);
        // Switching on a String throws NullPointerException for a null event name.
        switch (event) {
            case "tutorial":
            case "loading":
            case "tutorial_complete":
                // These three names always go out as "core", whatever category the caller gave,
                // with log_source set to "app" in the extra data and null as the fourth argument.
                Map<String, Object> extra_data = new HashMap<>();
                extra_data.put("log_source", "app");
                FunLogAgent.getInstance().track(event, "core", data, null, extra_data);
                break;
            default:
                FunLogAgent.getInstance().track(event, category, data);
                break;
        }
    }

    public void traceRisk(String key, Map<String, Object> data) {
        // Risk events always use the fixed category "eagle".
        FunLogAgent.getInstance().trackRisk(key, "eagle", data);
    }
}
