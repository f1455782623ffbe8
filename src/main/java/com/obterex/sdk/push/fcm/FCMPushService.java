/*
 * Receives Firebase Cloud Messaging callbacks. For a message, it skips uninstall-tracking pings,
 * logs the metadata, records an arrival event when there is a notification part, and passes the
 * "gms_message" data value to FPPushLifecycle. A new token is cached in the static deviceToken and
 * forwarded to AppsFlyer when that library is present.
 */
package com.obterex.sdk.push.fcm;

import com.appsflyer.AppsFlyerLib;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.FPPushLifecycle;
import com.obterex.sdk.push.bi.BIManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMPushService extends FirebaseMessagingService {
    /**
     * Starts empty, and FPPushLifecycle treats empty as not yet fetched. It is shared by
     * FPPushLifecycle and PushServerAPI.addPushTask.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages carrying this key get no logging, analytics or forwarding.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        // Logging and analytics errors are caught here so the payload is still forwarded below.
        try {
            FunLog.i("Message from=" + remoteMessage.getFrom());

            FunLog.i("CollapseKey=" + remoteMessage.getCollapseKey() + ", getMessageId=" + remoteMessage.getMessageId() + ", getMessageType=" + remoteMessage.getMessageType()
                    + ", getSenderId=" + remoteMessage.getSenderId() + ", getTo=" + remoteMessage.getTo() + ", getNotification=" + remoteMessage.getNotification() + ", getOriginalPriority="
                    + remoteMessage.getOriginalPriority() + ", getPriority=" + remoteMessage.getPriority() + ", getSentTime=" + remoteMessage.getSentTime() + ", getTtl=" + remoteMessage.getTtl());

            if (remoteMessage.getNotification() != null) {
                FunLog.i("channel id=" + remoteMessage.getNotification().getChannelId());
                FunLog.i("title=" + remoteMessage.getNotification().getTitle());

                BIManager.getInstance().pushReceiver(remoteMessage.getNotification().getTitle());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Map<String, String> map = remoteMessage.getData();
        if (map != null)
            FPPushLifecycle.getInstance().setData(map.get("gms_message"));
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        FunLog.i("onNewToken deviceToken=" + s);
        deviceToken = s;
        try {
            // Probes for the AppsFlyer class first. If it is missing, the throw is caught and only
            // logged, and the token stays cached.
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(), s);
        } catch (Throwable e) {
            FunLog.d("AppsFlyerLib 未检测class，无法进行卸载归因检测");
        }
    }
}
