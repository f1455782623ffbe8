/*
 * Keeps one process-wide registry of SDK modules. It loads them by class name from the module
 * config, sends lifecycle events, calls and results to them, and routes results back out.
 * attachBaseContext must run first to fill the registry, and init refuses to start on an empty
 * one. init reads the main config, merges server overrides, waits for privacy consent, then starts
 * the remote config fetch and permission requests before calling each module's init. Results go
 * through wrapperCallback to the global listener, the bridge hook and every registered callback.
 * Because the registry keeps insertion order, each broadcast reaches config modules first and the
 * modules added later after them.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.fpx.core.api.WrapperApiCode;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.OnBridgeHookListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.base.onWrapperCallback;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base wrapper manager
 */
public class BaseWrapperManager {

    private static final String API = "/api/config";
    /**
     * SharedPreferences key for the last fetched server config. A _SANDBOX suffix is appended when
     * env is sandbox, so the sandbox and production caches stay apart.
     */
    private static final String CONFIG_TAG = "sdk_config_servers";

    /**
     * Main config set only by initByGame. Until then getFpxConfig and the domain getters return
     * null or an empty string.
     */
    private JSONObject fpxConfigJson;
    /**
     * Set by init and read by wrapperCallback. Results produced before init only reach the
     * registered callbacks and log a warning.
     */
    private OnWrapperListener globalWrapperListener;
    /**
     * Module name to wrapper. Insertion order is config order, then tracking, then permission and
     * tools as init adds them, and every broadcast below follows that order.
     */
    private final LinkedHashMap<String, BaseCoreWrapper> mWrappersCache = new LinkedHashMap<>();
    /**
     * A concurrent map, so a listener can register or unregister while callbackWrapper is
     * iterating without a ConcurrentModificationException.
     */
    private final Map<String, onWrapperCallback> wrapperCallbackMap = new ConcurrentHashMap<>();

    private static BaseWrapperManager mInstance;

    private BaseWrapperManager() {
    }

    /**
     * Lazy singleton; synchronized so two threads can't each create an instance.
     */
    public static synchronized BaseWrapperManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseWrapperManager();
        }
        return mInstance;
    }

    /**
     * fpx init
     *
     * @param params   extend info, default allow passing null value
     * @param listener wrapper callback
     */
    public void init(Map<String, String> params, OnWrapperListener listener) {
        // An empty registry means attachBaseContext loaded no module, so nothing starts and the
        // listener is not stored.
        if (mWrappersCache.size() <= 0) {
            FunLog.e("init error, may be no config application, or failed to read config file, please check!");
            return;
        }
        this.globalWrapperListener = listener;
        // Must run before the privacy step because it sets fpxConfigJson, which getSDKConfig needs
        // for the request body and server domain. FunSdk must already hold an activity, since its
        // application is read here.
        initByGame(FunSdk.getAppContext(), FunSdk.getActivity().getApplication(), params);
        if (mWrappersCache.containsKey("privacy")) {
            FunLog.d("start privacy module");
            BaseCoreWrapper privacyWrapper = mWrappersCache.get("privacy");
            if (privacyWrapper instanceof PrivacyBaseWrapper) {
                FunLog.d("start privacy module init");
                ((PrivacyBaseWrapper) privacyWrapper).init(params, agreed -> {
                    if (agreed) {
                        startModules(params, listener);
                    } else {
                        wrapperCallback("platform", "init", WrapperApiCode.CODE_INIT_PRIVACY_REFUSED, "privacy refused, fpx module forbid", null);
                    }
                });
            } else {
                // A privacy entry of the wrong type doesn't block startup; the consent step is
                // skipped and the modules start anyway.
                FunLog.e("init error, privacy module instanceof error. plz check!");
                startModules(params, listener);
            }
        } else {
            startModules(params, listener);
        }
    }

    /**
     * Once the privacy module allows it, or when there is none: the remote SDK config is fetched
     * and the modules are started.
     */
    private void startModules(Map<String, String> params, OnWrapperListener listener) {
        // The fetch is asynchronous and module init doesn't wait for it. Its data is only cached
        // for the next launch and used to set the client IP and time offset.
        getSDKConfig(getHttpDomainUrl("sdk_config_server"));
        permissionWrapperInit(params, listener);
    }

    private void permissionWrapperInit(Map<String, String> params, OnWrapperListener listener) {
        FunLog.d("start permission module init");
        List<PermissionInfo> permissionList = new ArrayList<>();
        // Gathers the permissions every registered module declares, tracking included, so they can
        // be requested in a single batch.
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            permissionList.addAll(wrapper.providerPermission());
        }
        // The permission module is found by reflection. When it isn't packaged, the flow goes
        // straight to module init without requesting anything.
        PermissionBaseWrapper permissionWrapper = ClassUtils.classLoadingPermission("com.obterex.sdk.fpx.permission.PermissionWrapper");
        if (permissionWrapper != null) {
            // Registered before coreWrapperInit, so it also receives init and every later
            // lifecycle call.
            mWrappersCache.put("permission", permissionWrapper);
            if (permissionList.isEmpty()) {
                coreWrapperInit(params, listener);
            } else {
                FunLog.d("permission module init");
                // Module init waits until the permission flow reports completion; if the
                // completion callback never fires, no module is initialized.
                permissionWrapper.init(permissionList, () -> {
                    FunLog.d("permission module complete");
                    coreWrapperInit(params, listener);
                });
            }
        } else {
            coreWrapperInit(params, listener);
        }
    }

    private void coreWrapperInit(Map<String, String> params, OnWrapperListener listener) {
        // toolsInit only puts the tools wrapper into the registry; the loop below initializes it
        // like any other module.
        toolsInit(params, listener);
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.init(params, listener);
        }
    }

    private void toolsInit(Map<String, String> params, OnWrapperListener listener) {
        BaseCoreWrapper wrapper = ClassUtils.classLoading("com.obterex.sdk.fpx.tools.ToolsWrapper");
        if (wrapper != null) {
            mWrappersCache.put("tools", wrapper);
        }
    }

    /**
     * instance wrapper
     *
     * @param application application
     * @param context     context
     */
    public void attachBaseContext(Application application, Context context, Map<String, String> params) {
        // Read here only to check that the main config exists; it isn't stored, and initByGame
        // reads it again.
        JSONObject fpxConfigJson = WrapperConfigInternal.getInstance().getFpxConfig(context);
        if (fpxConfigJson == null || fpxConfigJson.length() == 0) {
            FunLog.e("init fpx config file failed, application end");
            return;
        }
        //load module
        LinkedHashMap<String, JSONObject> moduleConfigMap = WrapperConfigInternal.getInstance().getWrapperConfig(context);
        if (moduleConfigMap == null || moduleConfigMap.isEmpty()) {
            FunLog.e("init module config file failed, application end");
            return;
        }
        // First pass: instantiate every configured module before any of them is attached.
        for (JSONObject config : moduleConfigMap.values()) {
            String moduleName = config.optString("module_name");
            BaseCoreWrapper wrapper;
            // The privacy module goes through classLoadingPrivacy, the loader for the module that
            // init later checks against PrivacyBaseWrapper.
            if (moduleName.equals("privacy")) {
                wrapper = ClassUtils.classLoadingPrivacy(config.optString("module_class_name"));
            } else {
                wrapper = ClassUtils.classLoading(config.optString("module_class_name"));
            }
            // A module with an empty name or a class that failed to load is skipped with a
            // warning, and the remaining modules still load.
            if (!TextUtils.isEmpty(moduleName) && wrapper != null) {
                mWrappersCache.put(moduleName, wrapper);
                FunLog.d("wrapper: " + moduleName + "_v" + wrapper.getWrapperVersion() + " init instance success");
            } else {
                FunLog.w("wrapper: " + moduleName + " init instance failed");
            }
        }
        //load base tracker
        BaseCoreWrapper coreWrapper = ClassUtils.classLoading("com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper");
        if (coreWrapper != null) {
            coreWrapper.applicationAttachBaseContext(application, context, null);
            mWrappersCache.put("tracking", coreWrapper);
        }
        //config module
        for (JSONObject config : moduleConfigMap.values()) {
            String moduleName = config.optString("module_name");
            BaseCoreWrapper wrapper = mWrappersCache.get(moduleName);
            // The identity check keeps tracking from being attached twice. A config module named
            // tracking is replaced by the put above, so its lookup returns coreWrapper.
            if (wrapper != null && wrapper != coreWrapper) {
                wrapper.applicationAttachBaseContext(application, context, config.toString());
            }
        }
    }

    /**
     * Stores the main config, applies server overrides, then gives each configured module its
     * attachBaseContext call.
     */
    private void initByGame(Context context, Application application, Map<String, String> params) {
        JSONObject configResult = WrapperConfigInternal.getInstance().getFpxConfig(context);
        if (configResult == null || configResult.length() == 0) {
            FunLog.e("init fpx config file failed, application end");
            return;
        }
        this.fpxConfigJson = configResult;

        //apply passed or cached server config
        String tag = CONFIG_TAG;
        try{
            // When env is absent getFpxConfig returns null and toString throws; the catch then
            // keeps the production tag.
            if("sandbox".equals(BaseWrapperManager.getInstance().getFpxConfig("env").toString())){
                tag = CONFIG_TAG+"_SANDBOX";
            }
        }catch (Exception e){
            FunLog.e("getSDKConfig failed");
        }

        // Server config cached by the previous launch's getSDKConfig. An empty string means
        // nothing is cached.
        String filePath = FunSPref.getStr(FunSdk.getAppContext(), tag, "");
        // Overrides passed in params take priority over the cache. The value must be a JSON string
        // whose own servers object holds the overrides, because fpxConfigJsonUpdate reads that
        // key.
        if (params != null && params.containsKey("servers")) {
            try {
                fpxConfigJsonUpdate(new JSONObject(params.get("servers")));
            } catch (Exception e) {
                FunLog.e("init attachBaseContext params failed");
            }
        } else if (!TextUtils.isEmpty(filePath)) {
            try {
                fpxConfigJsonUpdate(new JSONObject(filePath));
            } catch (Exception e) {
                FunLog.e("init attachBaseContext file failed");
            }
        }

        //load module
        LinkedHashMap<String, JSONObject> moduleConfigMap = WrapperConfigInternal.
                getInstance().getWrapperConfig(context);
        if (moduleConfigMap == null || moduleConfigMap.isEmpty()) {
            FunLog.e("init module config file failed, application end");
            return;
        }
        // Only modules listed in the config get this call; tracking, permission and tools are not
        // included.
        for (JSONObject config : moduleConfigMap.values()) {
            String moduleName = config.optString("module_name");
            BaseCoreWrapper wrapper = mWrappersCache.get(moduleName);
            if (wrapper != null) {
                wrapper.attachBaseContext(application, context, config.toString());
            }
        }
    }

    /**
     * get sdk config from remote server
     *
     * @param configServerDomain config server domain
     */
    private void getSDKConfig(String configServerDomain) {
        JSONObject configBody = new JSONObject();
        // These values come from fpxConfigJson, so initByGame must have stored it first.
        FunJson.put(configBody, "channel_id", getFpxConfig("channel_id"));
        FunJson.put(configBody, "package_id", getFpxConfig("package_id"));
        FunJson.put(configBody, "device_tag", DeviceUtils.getDeviceUUID());
        FunJson.put(configBody, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(configBody, "app_id", getFpxConfig("app_id"));

        final String url = configServerDomain + API;
        FunHttpHelper.send(FunRequestHelper.getInstance().buildAesRequestBuilderByConfig(url, configBody).build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                // A missing code defaults to -1, so a body without a code counts as a failure.
                int code = FunJson.optInt(body, "code", -1);
                JSONObject data = FunJson.optJObject(body, "data");
                JSONObject extendInfo = FunJson.optJObject(data, "extends");
                if (code == 0) {
                    traceConfigServer("success", code, msg, url);
                    DeviceUtils.getDeviceInfo().outClientIP = extendInfo.optString("client_ip");
                    // Offset between server time and the device's uptime clock. With server_time
                    // 9000 and elapsedRealtime 500 the offset is 8500, and adding elapsedRealtime
                    // at any later moment estimates the server time.
                    DeviceUtils.getDeviceInfo().timeCalibration = extendInfo.optLong("server_time") - SystemClock.elapsedRealtime();
                } else {
                    traceConfigServer("fail", code, msg, url);
                    FunLog.e("getSDKConfig code == " + code + ", msg = " + msg);
                }

                // The data is cached even when code is not 0, and the next initByGame reads it.
                // Any exception while storing, such as a missing data object, is only logged.
                try{
                    String tag = CONFIG_TAG;
                    if("sandbox".equals(BaseWrapperManager.getInstance().getFpxConfig("env").toString())){
                        tag = CONFIG_TAG+"_SANDBOX";
                    }
                    FunSPref.putStr(FunSdk.getAppContext(), tag, data.toString());
                }catch (Exception e){
                    FunLog.e("getSDKConfig failed");
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[getSDKConfig] failure, {0}", e.httpInfo(), e);
                // On a transport failure nothing is cached, so the previous cache stays in effect.
                traceConfigServer("fail", e.httpCode(), e.httpInfo(), url);
            }
        });

    }

    /**
     * Reports each config fetch as a risk event. Error fields are added only for failures, and
     * every exception is swallowed so tracing can't break the config flow.
     */
    private void traceConfigServer(String status, int errorCode, String errorMsg, String url) {
        try {
            Map<String, Object> stats = new HashMap<>();
            if (!"success".equals(status)) {
                stats.put("error_code", errorCode);
                stats.put("error_message", errorMsg);
            }
            stats.put("event", "config_server");
            if (!TextUtils.isEmpty(status)) {
                stats.put("status", status);
            }
            stats.put("url", url);
            FPXLogAgent.getInstance().traceRisk("config_server", stats);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Shallow merge at the service level: each key under the update's servers object replaces the
     * whole entry of the same name in the main config.
     */
    private void fpxConfigJsonUpdate(JSONObject jsonObject) {
        try {
            if (this.fpxConfigJson == null) {
                return;
            }
            // Overrides can only change an existing servers block, never add one.
            if (!this.fpxConfigJson.has("servers")) {
                return;
            }
            JSONObject serConfig = jsonObject.optJSONObject("servers");
            if (serConfig == null) {
                FunLog.w("fpxConfigJsonUpdate serConfig is null");
                return;
            }
            Iterator<String> it = serConfig.keys();
            while (it.hasNext()) {
                String key = it.next();
                // With local servers {a:{domain:x}, b:{...}} and an update
                // {servers:{a:{domain:y}}}, a becomes {domain:y} and b is left unchanged.
                this.fpxConfigJson.optJSONObject("servers").put(key, serConfig.opt(key));
                FunLog.d("fpxConfigJsonUpdate = serConfig====" + serConfig.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * instance wrapper
     *
     * @param application application
     * @param context     context
     */
    public void attachBaseContext(Application application, Context context) {
        // Same as the three-argument form with no params.
        attachBaseContext(application, context, null);
    }

    /**
     * application create
     *
     * @param context context
     */
    public void appOnCreate(Context context) {
        FunLog.d(" appOnCreate ");
        // Only logs; the loop below simply does nothing on an empty registry.
        if (mWrappersCache.size() <= 0) {
            FunLog.e("don't have a module, please check config file!");
        }
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.appOnCreate(context);
        }
    }

    /**
     * module call
     *
     * @param wrapperName module wrapperName
     * @param funcName    funcName
     * @param params      funcParams
     */
    public Object call(String wrapperName, String funcName, Map<String, Object> params) {
        FunLog.d("call: " + wrapperName + ", " + funcName);
        // params must be non-null because it is logged before the lookup.
        FunLog.v(params.toString());
        BaseCoreWrapper coreWrapper = mWrappersCache.get(wrapperName);
        if (coreWrapper != null) {
            // Whatever the module returns is passed back unchanged. An unknown name is reported
            // through wrapperCallback with CODE_CALL_NO_WRAPPER and returns null.
            return coreWrapper.callFunction(funcName, params);
        } else {
            wrapperCallback(wrapperName, funcName, WrapperApiCode.CODE_CALL_NO_WRAPPER, "NoSuchModule, please check whether call moduleName error, or module has forbid", null);
            FunLog.w(wrapperName + " NoSuchModule, please check whether call moduleName error, or module has forbid");
            return null;
        }
    }

    /**
     * send an event to one module, or to all modules
     *
     * @param wrapperName module wrapperName, or "all"
     * @param funcName    event name
     * @param params      event params
     */
    public void innerCommunication(String wrapperName, String funcName, Map<String, Object> params) {
        FunLog.d("innerCommunication: " + wrapperName);
        // all sends the event to every module in registry order. Any other name reaches at most
        // one module, and an unknown name is ignored.
        if ("all".equals(wrapperName)) {
            for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
                wrapper.innerCommunication(funcName, params);
            }
        } else {
            BaseCoreWrapper wrapper = mWrappersCache.get(wrapperName);
            if (wrapper != null) {
                wrapper.innerCommunication(funcName, params);
            }
        }
    }

    /**
     * get fpx config
     *
     * @param key config key
     * @return config value
     */
    public Object getFpxConfig(String key) {
        if (fpxConfigJson == null) return null;
        if ("sub_channel_id".equals(key)) {
            // Always builds a composite value: channel_id 12 and sub_channel_id 3 give "12.3". A
            // missing part appears as "null" in the string.
            return fpxConfigJson.opt("channel_id") + "." + fpxConfigJson.opt("sub_channel_id");
        }
        if (fpxConfigJson.has(key)) {
            return fpxConfigJson.opt(key);
        }
        return null;
    }

    /**
     * Returns servers.<serviceName>.domain, or an empty string when any level is missing. An entry
     * that isn't an object throws inside the try and also yields an empty string.
     */
    public String getHttpDomainUrl(String serviceName) {
        try {
            if (fpxConfigJson == null) return "";
            if (!fpxConfigJson.has("servers")) return "";
            JSONObject serConfig = fpxConfigJson.optJSONObject("servers");
            if (serConfig == null) {
                return "";
            }
            if (serConfig.has(serviceName)) {
                return serConfig.optJSONObject(serviceName).optString("domain");
            } else {
                return "";
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * Returns servers.<serviceName>.configs, or null when any level is missing or the lookup
     * throws.
     */
    public JSONObject getHttpDomainConfig(String serviceName) {
        try {
            if (fpxConfigJson == null) return null;
            if (!fpxConfigJson.has("servers")) return null;
            JSONObject serConfig = fpxConfigJson.optJSONObject("servers");
            if (serConfig == null) {
                return null;
            }
            if (serConfig.has(serviceName)) {
                return serConfig.optJSONObject(serviceName).optJSONObject("configs");
            } else {
                return null;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the local products array, or null when there is no main config or no products key.
     */
    public JSONArray getProductLocalConfig() {
        try {
            if (fpxConfigJson == null) return null;
            if (!fpxConfigJson.has("products")) return null;
            return fpxConfigJson.optJSONArray("products");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * wrapper callback
     *
     * @param code      errorCode
     * @param msg       errorMsg
     * @param wrapper   wrapperName
     * @param funcName  funcName
     * @param jsonData  data
     */
    public void wrapperCallback(String wrapper, String funcName, int code, String msg, JSONObject jsonData) {
        try {
            final JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("msg", msg);
            // Results always carry code, msg and data. A null data becomes an empty string so the
            // key is never absent.
            result.put("data", jsonData == null ? "" : jsonData);
            if (globalWrapperListener != null) {
                FunLog.d("platform callback success wrapperName:" + wrapper + "  funcName:" + funcName + " result:" + result.toString());
                globalWrapperListener.onModule(wrapper, funcName, result.toString());

                // The bridge hook is only notified when the global listener is set, while the
                // registered callbacks are called either way.
                OnBridgeHookListener onBridgeHookListener = FPXInternal.getInstance().getBridgeHookListener();
                if (onBridgeHookListener != null) {
                    onBridgeHookListener.callback(wrapper, funcName, result.toString());
                }
            } else {
                FunLog.w("platform callback fail:must set global listener");
            }
            // Registered callbacks receive the JSONObject itself, while the listener and the
            // bridge hook receive its string form.
            callbackWrapper(wrapper,  funcName, result);
        } catch (JSONException exception) {
            FunLog.w("platform callback fail:JSONException");
            FunLog.w(exception.getMessage());
        } catch (Exception e) {
            FunLog.w("platform callback fail");
            FunLog.w(e.getMessage());
        }
    }

    /**
     * An empty key or a null listener is ignored, and a repeated key replaces the earlier
     * listener.
     */
    public void registerOnWrapperCallbackListener(String key, onWrapperCallback listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            wrapperCallbackMap.put(key, listener);
        }
    }

    public void unregisterOnWrapperCallbackListener(String key) {
        wrapperCallbackMap.remove(key);
    }

    /**
     * Each listener is called in its own try, so one failing listener neither stops the others nor
     * reaches the caller.
     */
    private void callbackWrapper(String wrapperName, String funcName, JSONObject data) {
        Iterator<Map.Entry<String, onWrapperCallback>> it = wrapperCallbackMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, onWrapperCallback> entry = it.next();
            String key = entry.getKey();
            onWrapperCallback listener = entry.getValue();
            try {
                if (listener != null) {
                    listener.callback(wrapperName, funcName, data);
                }
            } catch (Exception exception) {
                FunLog.w("callbackBridge fail:" + key);
            }
        }
    }

    /**
     * Lifecycle events from here on are forwarded to every registered wrapper in registry order,
     * including tracking, permission and tools once added.
     */
    public void onStart() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onStart();
        }
    }

    public void onResume() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onResume();
        }
    }

    public void onPause() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onPause();
        }
    }

    public void onStop() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onStop();
        }
    }

    public void onRestart() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onNewIntent(intent);
        }
    }

    /**
     * The same request and result codes go to every wrapper, so each module must ignore codes it
     * did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The registry is not cleared, so every wrapper stays registered after onDestroy.
     */
    public void onDestroy() {
        for (BaseCoreWrapper wrapper : mWrappersCache.values()) {
            wrapper.onDestroy();
        }
    }
}
