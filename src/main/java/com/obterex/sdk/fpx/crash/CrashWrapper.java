/*
 * Entry point of the crash module, kept as one eagerly created singleton. It hands setup to a
 * WrapperInternal and routes calls to whichever CrashTemplate plugin that helper selected.
 * attachBaseContext must run before init and callFunction, because the plugin is chosen there.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.crash.firebase.BuildConfig;

import java.util.Map;

/**
 * 崩溃sdk的Wrapper实现
 */
public class CrashWrapper extends BaseCoreWrapper {

    private static final CrashWrapper sInstance;

    private final WrapperInternal mInternal;

    static {
        FunLog.logVersion("fpx.wrapper.crash", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
        sInstance = new CrashWrapper();
    }

    public static CrashWrapper getInstance() {
        return sInstance;
    }

    private CrashWrapper() {
        mInternal = new WrapperInternal();
    }

    @Override
    public void attachBaseContext(Application mApplication, Context mContext, String config) {
        super.attachBaseContext(mApplication, mContext, config);
        // Base-class handling runs first; then the plugin chosen from the config receives its own
        // entry.
        mInternal.attachBaseContext(mApplication, mContext, config);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        // The config map and listener go no further, because the plugin's own init takes no
        // arguments.
        mInternal.init(config, listener);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public Object callFunction(String function, Map<String, Object> objectMap) {
        // Passes ClassUtils.invoke the selected plugin, the literal "crash", the requested
        // function name and its map; the plugin is null if attachBaseContext chose none.
        return ClassUtils.invoke(mInternal.getTemple(), "crash", function, objectMap);
    }

}
