/*
 * Sends push analytics through FunLogAgent. Both methods send event "fpx_push_info" and differ
 * only in the type field. The account id is read from FcmPushConfig.userId at each call.
 */
package com.obterex.sdk.push.bi;

import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

public class BIManager {

    private static BIManager instance;

    /**
     * Creates the shared instance on first use and returns it on later calls.
     */
    public static BIManager getInstance() {
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    /**
     * 通知到达BI打点
     *
     * @param title title
     */
    public void pushReceiver(String title) {
        // Called on arrival by both FPPushReceiver and FCMPushService, with the notification
        // title.
        Map<String, Object> param = new HashMap<>();
        param.put("type", "info_arrived");
        param.put("account_id", FcmPushConfig.userId);
        param.put("info_title", title);
        FunLogAgent.getInstance().track("fpx_push_info", "custom", param);
    }

    /**
     * 通知点击BI打点
     *
     * @param title title
     */
    public void pushReceiverClick(String title) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", "info_click");
        param.put("account_id", FcmPushConfig.userId);
        param.put("info_title", title);
        FunLogAgent.getInstance().track("fpx_push_info", "custom", param);
    }
}
