package com.obterex.sdk.push;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.listener.ResultCallback;
import com.obterex.sdk.push.utils.PushServerAPI;

import java.util.List;

import org.json.JSONObject;

/**
 * Public entry points of the push SDK; each call forwards to FPPushInternal, FPPushLifecycle or
 * PushServerAPI.
 */
public final class FPPush {

    static {
        // Runs once when the class is first loaded, so the version is logged before any other call
        // here.
        FunLog.logVersion("fp.fpush", "1.12.0", "2.12.4", "110eb643a65907c3632c99f98915bae20cf60e16");
    }

    /**
     * init fpush sdk
     */
    public static void init() {
        FPPushInternal.init();
    }

    /**
     * set push device token listener
     *
     * @param listener PushDeviceTokenListener
     */
    public static void setPushDeviceTokenListener(PushDeviceTokenListener listener) {
        FPPushLifecycle.getInstance().setPushDeviceTokenListener(listener);
    }

    /**
     * set push notification listener
     *
     * @param listener PushNotificationListener
     */
    public static void setNotificationListener(PushNotificationListener listener) {
        FPPushLifecycle.getInstance().setNotificationListener(listener);
    }

    /**
     * get push enabled
     *
     * @return boolean
     */
    public static boolean isNotificationEnabled() {
        return FPPushInternal.isNotificationEnabled(FunSdk.getAppContext());
    }

    /**
     * open push setting
     *
     * @param permissionListener NotificationPermissionListener
     */
    public static void openNotificationSetting(NotificationPermissionListener permissionListener) {
        // Uses the current activity because the settings screen is started for a result with that
        // activity.
        FPPushInternal.openNotificationSetting(FunSdk.getActivity(), permissionListener);
    }

    /**
     * clear all push
     */
    public static void clearAllNotifications() {
        FPPushInternal.clearAllNotifications(FunSdk.getActivity());
    }

    /**
     * send local notification
     *
     * @param data String json of FPNotification
     */
    public static void sendLocalNotification(String data) {
        // JSON keys differ from field names, for example "notificationID" becomes id and
        // "delayInterval" becomes delaySeconds.
        JSONObject object = FunJson.toJObject(data);
        FPNotification notification = new FPNotification();
        notification.id = FunJson.optInt(object, "notificationID");
        notification.title = FunJson.optString(object, "title");
        notification.subTitle = FunJson.optString(object, "subtitle");
        notification.message = FunJson.optString(object, "body");
        notification.data = FunJson.optString(object, "userInfo");
        notification.soundName = FunJson.optString(object, "soundName");
        // A missing key leaves whatever FunJson.optInt returns, and a delay of zero or less fires
        // right away.
        notification.delaySeconds = FunJson.optInt(object, "delayInterval");
        notification.repeat = FunJson.optBool(object, "repeats");
        // Seconds here; FPPushInternal multiplies by 1000, so 60 gives a 60000 ms repeat interval.
        notification.intervalSeconds = FunJson.optInt(object, "repeatInterval");
        notification.imageUrl = FunJson.optString(object, "imageUrl");
        sendLocalNotification(notification);
    }

    /**
     * send local notification
     *
     * @param data FPNotification
     */
    public static void sendLocalNotification(FPNotification data) {
        FPPushInternal.sendLocalNotification(FunSdk.getActivity(), data);
    }

    /**
     * cancel local push by notification id
     *
     * @param id int
     */
    public static void cancelLocalNotification(int id) {
        FPPushInternal.cancelNotification(FunSdk.getActivity(), id);
    }

    /**
     * cancel all local push
     */
    public static void cancelAllNotifications() {
        FPPushInternal.cancelAllNotifications(FunSdk.getActivity());
    }

    /**
     * Send FCM deviceToken to game server
     *
     * @param resultCallback ResultCallback<PushResult<String>>
     */
    public static void registerDeviceTokenToPushServer(ResultCallback<PushResult<String>> resultCallback) {
        // With no token yet, registration waits for the token listener, which replaces any
        // listener set before.
        if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
            // The lambda calls the two-argument overload, so it registers once per token delivered
            // and cannot loop back here.
            FPPush.setPushDeviceTokenListener(deviceToken -> FPPush.registerDeviceTokenToPushServer(deviceToken, resultCallback));
        } else {
            registerDeviceTokenToPushServer(FCMPushService.deviceToken, resultCallback);
        }
    }

    /**
     * Send FCM deviceToken to game server
     *
     * @param deviceToken    String
     * @param resultCallback ResultCallback<PushResult<String>>
     */
    public static void registerDeviceTokenToPushServer(String deviceToken, ResultCallback<PushResult<String>> resultCallback) {
        PushServerAPI.registerDeviceToken(deviceToken, resultCallback);
    }

    /**
     * sub remote push
     *
     * @param topics         String Json Array[defaultTopic,eventTopic]
     * @param resultCallback ResultCallback<PushResult<Void>>
     */
    public static void subscribeRemoteTopics(String topics, ResultCallback<PushResult<Void>> resultCallback) {
        List<String> list = FunJson.toArrayList(topics);
        subscribeRemoteTopics(list, resultCallback);
    }

    /**
     * sub remote push
     *
     * @param topics         List<String>
     * @param resultCallback ResultCallback<PushResult<Void>>
     */
    public static void subscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> resultCallback) {
        PushServerAPI.subscribeTopics(topics, resultCallback);
    }

    /**
     * unSub remote push
     *
     * @param topics         String Json Array[defaultTopic,eventTopic]
     * @param resultCallback ResultCallback<PushResult<Void>>
     */
    public static void unsubscribeRemoteTopics(String topics, ResultCallback<PushResult<Void>> resultCallback) {
        List<String> list = FunJson.toArrayList(topics);
        unsubscribeRemoteTopics(list, resultCallback);
    }

    /**
     * unSub remote push
     *
     * @param topics         List<String>
     * @param resultCallback ResultCallback<PushResult<Void>>
     */
    public static void unsubscribeRemoteTopics(List<String> topics, ResultCallback<PushResult<Void>> resultCallback) {
        PushServerAPI.unsubscribeTopics(topics, resultCallback);
    }

    /**
     * Must be forwarded from the host activity, or channels are never created after a granted
     * permission prompt.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        FPPushInternal.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static String sdkVersion() {
        return FPPushInternal.sdkVersion();
    }
}
