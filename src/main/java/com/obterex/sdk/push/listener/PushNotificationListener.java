/*
 * Receives a non-empty payload forwarded by FPPushLifecycle.setData.
 */
package com.obterex.sdk.push.listener;

public interface PushNotificationListener {
    /**
     * @param data 推送信息
     */
    void onNotificationClicked(String data);
}
