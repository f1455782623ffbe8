/*
 * Static entry points that a Unity game calls to drive the KGHelpCenter help center. Each takes a
 * JSON string, parses it with FunJson.toJObject and forwards it. Every result of init's callback
 * goes through UnityPlayer.UnitySendMessage to the FPSDKHelpCenterCallback method of the game
 * object stored by setGameObject, so that name must be set first. init forwards on the calling
 * thread, while the open, unread and cleanup calls are posted to the UI thread.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fptickets.KGHelpCenter;
import com.unity3d.player.UnityPlayer;

public final class FPHelpCenterBridge {
    public static void setGameObject(String gameObjectName) {
        FunLog.i("[FPHelpCenterBridge|from] gameObjectName: {0}", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    /**
     * Target game object for UnitySendMessage; it stays null until setGameObject runs.
     */
    private static String sGameObjectName;

    // 初始化
    public static void init(String param) {
        FunLog.i("[FPHelpCenterBridge|from] init: {0}", param);
        KGHelpCenter.Instance().initWithConfig(FunJson.toJObject(param), data -> {
            String msg = data.toString();
            FunLog.i("[FPHelpCenterBridge|to] msg: {0}", msg);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKHelpCenterCallback", msg);
        });
    }

    // 打开工单列表
    public static void openTickets(String param) {
        FunLog.i("[FPHelpCenterBridge|from] openTickets: {0}", param);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().openTickets(FunJson.toJObject(param)));
    }

    // 打开帮助中心
    public static void openHelpCenter(String param) {
        FunLog.i("[FPHelpCenterBridge|from] openHelpCenter: {0}", param);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().openHelpCenter(FunJson.toJObject(param)));
    }

    // 获取未读工单
    public static void requestUnreadMessage(String param) {
        FunLog.i("[FPHelpCenterBridge|from] requestUnreadMessage: {0}", param);
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().requestUnreadMessage(FunJson.toJObject(param)));
    }

    /**
     * 清除帮助中心添加的原生View
     */
    public static void cleanAllNativeView() {
        FunLog.i("[FPHelpCenterBridge|from] cleanAllNativeView");
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().cleanAllNativeView());
    }
}
