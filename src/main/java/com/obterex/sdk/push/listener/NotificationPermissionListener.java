/*
 * Reports whether the app may post notifications.
 */
package com.obterex.sdk.push.listener;

public interface NotificationPermissionListener {
    /**
     * @param isGranted 是否允许推送
     */
    void onNotificationPermission(boolean isGranted);
}
