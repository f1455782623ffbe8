/*
 * Connects the SDK push interface to the FPPush library. attachBaseContext stores the sound name
 * and push server URL. init copies these, along with the app id, secret, API key and IV and the
 * locale, into the static FcmPushConfig fields before FPPush.init, so attachBaseContext must come
 * first. Every result returns asynchronously through the PushCallback singleton. Notification
 * extras from the game activity's starting intent and from later intents both pass through report.
 * The first non-empty device token is cached and reused.
 */
package com.obterex.sdk.fpx.fpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.push.PushApiCode;
import com.obterex.sdk.fpx.push.PushCallback;
import com.obterex.sdk.fpx.push.PushTemplate;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.FPPush;
import com.obterex.sdk.push.bi.BIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FunPushHelper extends PushTemplate {

    static {
        FunLog.logVersion("fpx.push.fpush", "1.12.0", "2.12.4", "99995001b4f99f069f1153987794ff4f41e43dba");
    }

    /**
     * Read from "extr.fpush_sound_name" with an empty default; init hands it to
     * FcmPushConfig.mSoundName.
     */
    private String fpush_sound_name = "";
    private static final FunPushHelper sInstance = new FunPushHelper();

    public static FunPushHelper getInstance() {
        return sInstance;
    }

    /**
     * Created in attachBaseContext and read in init, which dereferences it, so attachBaseContext
     * has to run before init.
     */
    private Config config;
    /**
     * Stays null until the token listener delivers a non-empty value; after that,
     * requestDeviceToken answers straight from it.
     */
    private String token;

    @Override
    public void attachBaseContext(Context base, String data) {
        FunLog.d("[FunPushHelper|attachBaseContext] {0}", data);
        config = new Config();
        // config already exists, so a parse or domain lookup failure caught below leaves
        // config.serverUrl null and the sound name at its earlier value.
        try {
            JSONObject jExt = FunJson.optJObject(FunJson.toJObject(data), "extr");
            fpush_sound_name = FunJson.optString(jExt, "fpush_sound_name", "");

            config.serverUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("push");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();
        FunLog.d("[FunPushHelper|init]");
        FcmPushConfig.serverUrl = config.serverUrl;
        FcmPushConfig.lang = FunLanguageUtils.getLocaleLang();
        FcmPushConfig.appId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
        FcmPushConfig.mApiIV = FunRequestHelper.getInstance().getApiIv();
        FcmPushConfig.mAppSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
        FcmPushConfig.mApiKey = FunRequestHelper.getInstance().getApiKey();
        FcmPushConfig.mSoundName = fpush_sound_name;
        FunLog.d("[FunPushHelper|fpush_sound_name] data:{0}", fpush_sound_name);
        FPPush.init();

        // Each message delivered to this listener is parsed into JSON and passed on with code
        // SUCCESS (1).
        FPPush.setNotificationListener(data -> {
            FunLog.e("[FunPushHelper|setNotificationListener] data:{0}", data);
            JSONObject jsonData = FunJson.toJObject(data);
            PushCallback.getInstance().onMessageCallback(FPXKey.SUCCESS, "success", jsonData);
        });

        // Extras on the intent that started the game activity are checked once here. Intents that
        // arrive later go through onNewIntent, and both paths use report.
        Intent intent = ActivityStackManager.getInstance().getGameActivity().getIntent();
        if (intent != null) {
            report(intent.getExtras());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            report(intent.getExtras());
        }
    }

    /**
     * Two extras layouts are handled. One is a "notification_data" JSON string that holds
     * "fpush_title" and "data". The other is flat "fpush_title" and "gms_message" extras. A title
     * schedules a click report 1000 ms later on a Handler for the calling thread's looper. Any
     * exception, such as a missing key, is printed and skips every later step.
     */
    private void report(Bundle extras) {
        if (null != extras) {
            FunLog.i("extras:" + extras);
            try {
                String mNotificationData = extras.getString("notification_data");
                String title;
                if (TextUtils.isEmpty(mNotificationData)) {
                    title = extras.getString("fpush_title");
                    if (!TextUtils.isEmpty(title)) {
                        String pushTitle = title;
                        new Handler().postDelayed(() -> BIManager.getInstance().pushReceiverClick(pushTitle), 1000);
                    }
                    String gmsMessage = extras.getString("gms_message");
                    if (!TextUtils.isEmpty(gmsMessage)) {
                        JSONObject jData = FunJson.toJObject(gmsMessage);
                        PushCallback.getInstance().onMessageCallback(FPXKey.SUCCESS, "success", jData);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(mNotificationData);
                    // getString throws JSONException when "fpush_title" or "data" is missing. The
                    // catch below then drops both the click report and the message callback.
                    title = jsonObject.getString("fpush_title");
                    String pushTitle = title;
                    new Handler().postDelayed(() -> BIManager.getInstance().pushReceiverClick(pushTitle), 1000);
                    String json = jsonObject.getString("data");
                    FunLog.e("dataStr:" + json);
                    JSONObject jData = FunJson.toJObject(json);
                    PushCallback.getInstance().onMessageCallback(FPXKey.SUCCESS, "success", jData);
                }

                FunLog.e("mNotificationData:" + mNotificationData);
                FunLog.e("title:" + title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerDeviceToken(Map<String, Object> extra) {
        super.registerDeviceToken(extra);
        // The current account id is set before registration. A result code of SUCCESS returns
        // result.data as "pushToken". Any other code reports CODE_GET_TOKEN_FAIL, with the code
        // added to the message.
        FcmPushConfig.userId = FPXData.getInstance().getUserData().accountId;
        FPPush.registerDeviceTokenToPushServer(result -> {
            FunLog.d("[FunPushHelper|registerDeviceToken]:" + result.toString());
            if (result.code == FPXKey.SUCCESS) {
                JSONObject jData = new JSONObject();
                FunJson.put(jData, "pushToken", result.data);
                PushCallback.getInstance().registerDeviceTokenCallback(FPXKey.SUCCESS, "success", jData);
            } else {
                PushCallback.getInstance().registerDeviceTokenCallback(PushApiCode.CODE_GET_TOKEN_FAIL, "getToken fail : " + result.code, null);
            }
        });
    }

    public void requestDeviceToken(Map<String, Object> extra) {
        // While no token is cached, each call installs a listener on FPPush. An empty token
        // reports CODE_GET_TOKEN_FAIL and leaves token null, so the next call asks again.
        if (token == null) {
            FPPush.setPushDeviceTokenListener(data -> {
                FunLog.e("[FunPushHelper|setPushDeviceTokenListener] token:{0}", data);
                if (TextUtils.isEmpty(data)) {
                    PushCallback.getInstance().getTokenCallback(PushApiCode.CODE_GET_TOKEN_FAIL, "getToken fail : -1", null);

                } else {
                    token = data;
                    JSONObject jData = new JSONObject();
                    FunJson.put(jData, "pushToken", token);
                    PushCallback.getInstance().getTokenCallback(FPXKey.SUCCESS, "success", jData);
                }
            });
        } else {
            JSONObject jData = new JSONObject();
            FunJson.put(jData, "pushToken", token);
            PushCallback.getInstance().getTokenCallback(FPXKey.SUCCESS, "success", jData);
        }
    }

    @Override
    public String getName() {
        return "obteRex-Push";
    }

    @Override
    public String getPushChannel(Map<String, Object> map) {
        return "gcm";
    }

    @Override
    public void subscribeRemoteTopics(Map<String, Object> params) {
        super.subscribeRemoteTopics(params);
        // Only a List value is acted on, and it is cast to ArrayList, so it must actually be an
        // ArrayList. A missing or non-list value calls nothing and fires no callback.
        Object obj = params.get(FPXKey.TOPICS);
        if (obj instanceof List) {
            FPPush.subscribeRemoteTopics((ArrayList<String>) obj, result -> {
                // Code 1 matches FPXKey.SUCCESS and any other code is reported as -1. The message
                // joins msg and code, so "ok" with code 1 gives "ok1".
                if (result.code == 1) {
                    PushCallback.getInstance().subscribeTopicsCallback(FPXKey.SUCCESS, result.msg + result.code);
                } else {
                    PushCallback.getInstance().subscribeTopicsCallback(-1, result.msg + result.code);
                }
            });
        }
    }

    @Override
    public void unsubscribeRemoteTopics(Map<String, Object> params) {
        super.unsubscribeRemoteTopics(params);
        Object obj = params.get(FPXKey.TOPICS);
        if (obj instanceof List) {
            FPPush.unsubscribeRemoteTopics((ArrayList<String>) obj, result -> {
                // This follows the same code mapping and message format as subscribing.
                if (result.code == 1) {
                    PushCallback.getInstance().unSubscribeTopicsCallback(FPXKey.SUCCESS, result.msg + result.code);
                } else {
                    PushCallback.getInstance().unSubscribeTopicsCallback(-1, result.msg + result.code);
                }
            });
        }
    }

    @Override
    public void sendLocalNotification(Map<String, Object> params) {
        super.sendLocalNotification(params);
        FunLog.d("[LocalPushHelper|sendLocalNotification]");
        // Only keys present in params overwrite the notification's defaults.
        FPNotification fpNotification = new FPNotification();

        Object oId = params.get(FPXKey.NOTIFICATION_ID);
        if (oId != null) {
            // Integer.parseInt reads toString, so 5 works but 5.0 becomes "5.0" and throws
            // NumberFormatException, which is not caught here.
            fpNotification.id = Integer.parseInt(oId.toString());
        }

        Object oTitle = params.get("notificationTitle");
        if (oTitle != null) {
            fpNotification.title = oTitle.toString();
        }
        Object oSubTitle = params.get("notificationSubTitle");
        if (oSubTitle != null) {
            fpNotification.subTitle = oSubTitle.toString();
        }
        Object oMessage = params.get("notificationMessage");
        if (oMessage != null) {
            fpNotification.message = oMessage.toString();
        }
        Object oSoundName = params.get("soundName");
        if (oSoundName != null) {
            fpNotification.soundName = oSoundName.toString();
        }
        Object oData = params.get("notificationData");
        if (oData != null) {
            fpNotification.data = oData.toString();
        }
        Object oDelaySecond = params.get("notificationDelaySecond");
        if (oDelaySecond != null) {
            fpNotification.delaySeconds = Integer.parseInt(oDelaySecond.toString());
        }
        Object oIsRepeat = params.get("notificationIsRepeat");
        if (oIsRepeat != null) {
            // Repeat is true only when the value parses to 1; "0" or "2" gives false.
            fpNotification.repeat = Integer.parseInt(oIsRepeat.toString()) == 1;
        }
        Object oIntervalSecond = params.get("notificationIntervalSecond");
        if (oIntervalSecond != null) {
            fpNotification.intervalSeconds = Integer.parseInt(oIntervalSecond.toString());
        }

        FPPush.sendLocalNotification(fpNotification);
    }

    @Override
    public void cancelLocalNotification(Map<String, Object> params) {
        super.cancelLocalNotification(params);
        Object oId = params.get(FPXKey.NOTIFICATION_ID);
        // With a notificationId, only that notification is cancelled; without one, all of them
        // are.
        if (oId != null) {
            FPPush.cancelLocalNotification(Integer.parseInt(oId.toString()));
        } else {
            FPPush.cancelAllNotifications();
        }
    }

    @Override
    public String getVersion() {
        return "1.6.1";
    }

    @Override
    public void isNotificationEnabled(Map<String, Object> params) {
        // The enabled state is read synchronously, and the callback always reports SUCCESS.
        PushCallback.getInstance().isNotificationEnabledCallback(FPXKey.SUCCESS, "success", FPPush.isNotificationEnabled());
    }

    @Override
    public void openNotificationSetting(Map<String, Object> params) {
        super.openNotificationSetting(params);
        // The result of the settings call is ignored, and nothing is reported to PushCallback.
        FPPush.openNotificationSetting(isSuccess -> {
        });
    }

    @Override
    public void clearAllNotifications(Map<String, Object> params) {
        super.clearAllNotifications(params);
        FPPush.clearAllNotifications();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes to the base class first and then to FPPush.
        FPPush.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
