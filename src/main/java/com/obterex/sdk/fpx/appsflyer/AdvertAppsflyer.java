/*
 * Connects the AppsFlyer SDK to the advertising template. attachBaseContext reads a dev key, store
 * name and event-ID mapping from the channel config; init starts the SDK on the game activity and
 * publishes the AppsFlyer UID; track turns internal event IDs into AppsFlyer events.
 * attachBaseContext must run before init, because init hands mKey to the SDK, and init must run
 * before track, because every logEvent call uses mActivity. Login notifications caught by the
 * listener registered in init set the customer user ID and log a login event, plus a first-launch
 * event for new users.
 */
package com.obterex.sdk.fpx.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.advert.appsflyer.BuildConfig;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertAppsflyer extends AdvertTemplate {

    /**
     * UID read from the SDK in init and also stored through FunDevice.setAppsflyerId.
     */
    private String appsFlyerId;
    private String mKey;
    private String appStore;
    /**
     * Game activity taken in init; until init runs it is null and is passed as null to every
     * logEvent call.
     */
    private Activity mActivity;
    /**
     * Maps internal event IDs to AppsFlyer event IDs; it starts empty, so before configuration
     * track logs only "ad_payment", and attachBaseContext replaces the whole map.
     */
    private Map<String, String> eventMap = new HashMap<>();

    static {
        // Runs once when the class loads, logging this module's version strings and build ID.
        FunLog.logVersion("fpx.ads.af", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }

    /**
     * The instance is built by the holder class on the first call; class-loading rules make that
     * creation happen once, even across threads.
     */
    public static AdvertAppsflyer getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Settings are read from the "extr" object inside the config JSON. An empty config returns
     * early and leaves key, store and mapping unset. If parsing throws, fields assigned before the
     * failure keep their new values.
     */
    @Override
    public void attachBaseContext(Context context, String channelConfig) {
        FunLog.d("AdvertAppsflyer|attachBaseContext: config:" + channelConfig);
        if (TextUtils.isEmpty(channelConfig)) {
            FunLog.e("配置参数获取失败!");
            return;
        }
        try {
            JSONObject jsonObject = FunJson.optJObject(new JSONObject(channelConfig), "extr");
            mKey = jsonObject.optString("appsflyers_key");
            appStore = jsonObject.optString("app_store");
            eventMap = AdvertWrapperInternal.getInstance().parseMapping(jsonObject.optString("ad_mapping"));
        } catch (JSONException e) {
            FunLog.e("配置参数获取失败：" + e.getMessage());
        }
    }

    /**
     * Each call registers one more login listener. The UID is read only after the SDK has been
     * initialised and started.
     */
    @Override
    public void init() {
        super.init();
        mActivity = ActivityStackManager.getInstance().getGameActivity();
        AppsFlyerLib.getInstance().init(mKey, null, mActivity);
        AppsFlyerLib.getInstance().start(mActivity);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
        FunLog.d("AdvertAppsflyer ID:" + appsFlyerId);
        FunDevice.setAppsflyerId(appsFlyerId);
        //登录事件上报
        FPXEventHandler.register(event -> {
            // Only the "platform_login" tag is handled; the account ID is set as the customer user
            // ID before the login and first-launch events are logged.
            if (event.tag().equals("platform_login")) {
                AppsFlyerLib.getInstance().setCustomerUserId(FPXData.getInstance().getUserData().accountId);
                String eventName = "Login";
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValue);
                //如果用户是新用户，上报AF注册事件
                if (FPXData.getInstance().getUserData().isNew) {
                    AppsFlyerLib.getInstance().logEvent(mActivity, "App First Launch", new HashMap<String, Object>());
                    FunLog.d("AdvertAppsflyer App First Launch report");
                }
            }
        });
    }

    /**
     * 1.统一调用入口，所以我们屏蔽了各个广告商的事件，
     * 2.各个广告商在接入时的事件很多是自定义并且是通用的。
     * 3.在接入各个渠道时需要根据渠道的文档，将参数改成它们能够正常识别的key和value。
     * 4.这里是因为appsflyer有规定的事件ID，因此用了HashMap做mapping,如果有新的需求需要增加一个事件只要在mapping就可以了。
     * 5.如果对方有提供额外的key和value也可以在调用方法里增加。
     */
    @Override
    public void track(String eventId, Map<String, Object> eventInfo) {
        // A null eventInfo throws here at toString. The ID is looked up in eventMap and falls back
        // to itself. Example: with mapping {"lvl":"af_level_achieved"}, track("lvl", info) logs
        // af_level_achieved with empty parameters, while track("x", info) with no mapping only
        // writes a debug line.
        FunLog.d("AdvertAppsflyer trace eventId:" + eventId + "   eventInfo:" + eventInfo.toString());
        //通过event mapping表，将我方event ID转换到对方的event ID和参数规则
        String targetEventId = eventMap.get(eventId);
        // The fallback means a raw "ad_payment" reaches the purchase case even when it is not a
        // key in the mapping.
        if (null == targetEventId) {
            targetEventId = eventId;
        }
        switch (targetEventId) {
            case "ad_payment":   //广告付费事件
                Map<String, Object> eventPaidValue = new HashMap<String, Object>();
                // Values are copied from eventInfo as given, so a missing "price", "productId" or
                // "currency" is sent as null.
                eventPaidValue.put("af_revenue", eventInfo.get("price"));
                eventPaidValue.put("af_content_type", "inapp"); // the type of product that is being purchased (content type)
                eventPaidValue.put("af_content_id", eventInfo.get("productId"));  // the purchased product ID (content id)
                eventPaidValue.put("af_currency", eventInfo.get("currency"));
                AppsFlyerLib.getInstance().logEvent(mActivity, "af_purchase", eventPaidValue);
                break;
            default://其余情况
                // The check uses the original eventId, so only mapped IDs are logged here, and the
                // caller's eventInfo is dropped.
                if (eventMap.containsKey(eventId)) {
                    AppsFlyerLib.getInstance().logEvent(mActivity, targetEventId, new HashMap<String, Object>());
                } else {
                    FunLog.d("AdvertAppsflyer: eventID :" + eventId + " not found,plz check 「event_id」");
                }
                break;
        }
    }

    /**
     * Fills the given map in place, or a new map if null, with store, platform, account ID, device
     * identifiers from DeviceUtils and this module's version, then returns that same map.
     */
    private Map<String, Object> addCommonParams(Map<String, Object> eventInfo) {
        if (null == eventInfo) {
            eventInfo = new HashMap<String, Object>();
        }
        eventInfo.put("app_store", appStore);
        eventInfo.put("platform", "android");
        eventInfo.put("customer_user_id",FPXData.getInstance().getUserData().accountId);
        eventInfo.put("oaid", "");
        eventInfo.put("advertising_id", DeviceUtils.getDeviceInfo().gaid);
        eventInfo.put("android_id", DeviceUtils.getDeviceInfo().androidId);
        eventInfo.put("imei", DeviceUtils.getDeviceInfo().imei);
        eventInfo.put("device_type", DeviceUtils.getDeviceInfo().deviceType);
        eventInfo.put("lang", DeviceUtils.getDeviceInfo().deviceLang);
        eventInfo.put("device_model", DeviceUtils.getDeviceInfo().deviceModelCode);
        eventInfo.put("os", DeviceUtils.getDeviceInfo().os);
        eventInfo.put("sdk_version", getAdvertVersion());
        eventInfo.put("att", "0");

        return eventInfo;
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // This module requests no runtime permissions; each call returns a new empty list.
        List<PermissionInfo> permissionInfoList = new ArrayList<PermissionInfo>();
        return permissionInfoList;
    }

    /**
     * Resume and pause need no work for this SDK.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public String getAdvertName() {
        return "appsflyer-advert";
    }

    @Override
    public String getAdvertVersion() {
        // Fixed version string; addCommonParams also sends it as "sdk_version".
        return "6.3.2";
    }

    /**
     * Holder class; its static field is created when getInstance first touches it.
     */
    private static class InstanceImpl {
        private static final AdvertAppsflyer mInstance = new AdvertAppsflyer();
    }
}
