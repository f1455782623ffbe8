/*
 * Holds the SDK's process-wide state as a lazily created singleton: the init flag, the application
 * context, the host listener and the last platform init code. init registers callback listeners
 * with BaseWrapperManager, initializes it with the "servers" setting only, and hooks FunSdk
 * lifecycle callbacks. call checks names and init state, then copies the parameters before
 * dispatch. Lifecycle relays reach FunSdk only after init, except onCreate and onKeyDown. Deep
 * links from a login callback or a new intent are re-emitted 1 second later as a platform/openURL
 * callback.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.LifecycleCallback;
import com.obterex.sdk.fpx.core.base.OnBridgeHookListener;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FPXInternal {

    /**
     * Set to true at the start of init and never cleared, so every later init call returns early.
     */
    private boolean isInit = false;

    /**
     * Stays null until appOnCreate runs.
     */
    private Context mContext;

    /**
     * 得到实例
     */
    public static FPXInternal getInstance() {
        // The holder class is initialized on the first call here, and JVM class initialization
        // makes sure only one instance is created, even across threads.
        return InstanceImpl.mInstance;
    }

    /**
     * 获取是否已初始化
     */
    private boolean isInit() {
        return isInit;
    }

    /**
     * 初始化
     *
     * @param params 参数
     * @param listener 监听器
     */
    void init(Map<String, Object> params, OnFPXListener listener) {
        if (isInit()) {
            // On a repeat init, if the platform init callback reported code 1, that result is
            // replayed through wrapperCallback; the listener passed here is not stored, so
            // fpxListener keeps the first one.
            if (initCode == 1 && listener != null) {
                BaseWrapperManager.getInstance().wrapperCallback("platform", "init"
                        , initCode, "", null);
            }
            return;
        }
        // Set before registration and BaseWrapperManager.init, so isInit() is already true while
        // those run.
        isInit = true;
        fpxListener = listener;
        BaseWrapperManager.getInstance().registerOnWrapperCallbackListener("FPXInternal_init"
                , (wrapperName, funcName, result) -> {
                    if ("platform".equals(wrapperName)
                            && "init".equals(funcName)) {
                        // Records the code of each platform/init callback, which is what the
                        // repeat-init check above reads.
                        initCode = FunJson.optInt(result, "code");
                    }
                });
        Map<String, String> config = new HashMap<>();
        // Only "servers" is forwarded, turned into text with String.valueOf; for example, a List
        // ["a","b"] becomes "[a, b]". Every other key is dropped.
        if (params != null && params.containsKey("servers")) {
            config.put("servers", String.valueOf(params.get("servers")));
        }
        BaseWrapperManager.getInstance().init(config, wrapperListener);
        FunSdk.registerLifecycleCallback("FPXInternal", new LifecycleCallback());

        BaseWrapperManager.getInstance().registerOnWrapperCallbackListener(
                "FPXInternal_login"
                , (wrapperName, funcName, result) -> {
                    if ("platform".equals(wrapperName)
                            && "login".equals(funcName)) {
                        // After each platform login callback, the current activity's launch intent
                        // is read so that a link that opened the app is reported.
                        handleIntent(FunSdk.getActivity().getIntent());
                    }
                });
    }

    @Deprecated
    private OnBridgeHookListener bhListener;

    @Deprecated
    public void setBridgeHookListener(OnBridgeHookListener listener) {
        this.bhListener = listener;
    }

    @Deprecated
    public OnBridgeHookListener getBridgeHookListener() {
        return this.bhListener;
    }

    private OnFPXListener fpxListener;

    /**
     * Zero until the first platform/init callback arrives.
     */
    private int initCode;

    /**
     * 回调监听，主要是供FPX调用SDK时使用
     */
    private final OnWrapperListener wrapperListener = (wrapperName, funcName, result) -> {
        FunLog.i("callback SDKListener: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + result);
        if (fpxListener != null) {
            fpxListener.callback(wrapperName, funcName, result);
        }
    };

    public void attachBaseContext(Application app, Context base) {
        // Once init has run, later attach calls do not reach BaseWrapperManager.
        if (isInit()) {
            return;
        }
        BaseWrapperManager.getInstance().attachBaseContext(app, base);
    }

    void appOnCreate(Context context) {
        mContext = context;
        BaseWrapperManager.getInstance().appOnCreate(context);
    }

    /**
     * 调用各类功能函数
     *
     * @param wrapperName 包装器类名
     * @param funcName 功能函数名
     * @param params 参数
     */
    Object call(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        // Each guard returns null, which the FPX helpers turn into 0, false or "".
        if (!isInit()) {
            // 请检查是否完成init调用
            FunLog.e("FPX must init begin, please check!");
            return null;
        }
        if (TextUtils.isEmpty(wrapperName)) {
            FunLog.e("call wrapperName is empty, please check!");
            return null;
        }
        if (TextUtils.isEmpty(funcName)) {
            FunLog.e("call funcName is empty, please check!");
            return null;
        }
        // The entries are copied into a new Map<String, Object>, because a Map<String, ? extends
        // Object> cannot be passed as one; a null or empty input becomes an empty map.
        Map<String, Object> map = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return BaseWrapperManager.getInstance().call(wrapperName, funcName, map);
    }

    /**
     * 处理跳转链接
     */
    private void handleIntent(Intent intent) {
        try {
            // An intent without data gives a null uri, so uri.toString() throws, the catch below
            // logs it, and no callback is sent.
            Uri uri = intent.getData();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("openURL", uri.toString());
            // Posts to the UI thread after 1000 ms with code 1, an empty message and {"openURL":
            // uri}.
            ThreadUtil.runOnUI(() ->
                            BaseWrapperManager.getInstance().wrapperCallback("platform", "openURL"
                                    , 1, "", jsonObj)
                    , 1000L);
        } catch (Exception e) {
            FunLog.w("FPXInternal handleIntent:" + e);
        }

    }

    private static class InstanceImpl {
        private static final FPXInternal mInstance = new FPXInternal();
    }

    private FPXInternal() {
    }

    /**
     * 得到Context
     */
    public Context getContext() {
        return mContext;
    }

    public void onCreate(Activity act, Bundle savedInstanceState) {
        try {
            // Failure is only printed, so FunSdk.onCreated and the activity registration below
            // still run.
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        FunSdk.onCreated(act, savedInstanceState);
        // Runs whether or not init has been called.
        ActivityStackManager.getInstance().setGameActivity(act);
    }

    public void onStart() {
        // Each lifecycle relay below returns silently until init has run.
        if (!isInit()) {
            return;
        }
        FunSdk.onStarted();
    }

    public void onResume() {
        if (!isInit()) {
            return;
        }
        FunSdk.onResumed();
    }

    public void onPause() {
        if (!isInit()) {
            return;
        }
        FunSdk.onPaused();
    }

    public void onStop() {
        if (!isInit()) {
            return;
        }
        FunSdk.onStopped();
    }

    public void onRestart() {
        if (!isInit()) {
            return;
        }
        FunSdk.onRestarted();
    }

    public void onNewIntent(Intent intent) {
        if (!isInit()) {
            return;
        }
        // The link is handled before FunSdk sees the new intent.
        handleIntent(intent);
        FunSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInit()) {
            return;
        }
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(
            int requestCode
            , String[] permissions
            , int[] grantResults
    ) {
        if (!isInit()) {
            return;
        }
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit()) {
            return;
        }
        FunSdk.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        if (!isInit()) {
            return;
        }
        FunSdk.onDestroyed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not gated on init; it returns true only for the back key while
        // FunViewManager.isConsumeBackPressed() is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && FunViewManager.isConsumeBackPressed()) {
            return true;
        }
        return false;
    }

}
