/*
 * Exposes the privacy module as a singleton wrapper whose lifecycle and function calls go to one
 * WrapperInternal. attachBaseContext has it load the plugin named in the config, init starts that
 * plugin, and callFunction forwards named calls to it.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.Map;

public class PrivacyWrapper extends PrivacyBaseWrapper {

    private static final PrivacyWrapper sInstance ;

    static {
        FunLog.logVersion("fpx.wrapper.privacy", "1.7.0", "2.0.0", "8d6b636500a1330a76b679c133a3c842f25ba949");
        sInstance = new PrivacyWrapper();
    }

    public static PrivacyWrapper getInstance() {
        return sInstance;
    }

    private final WrapperInternal mInternal = new WrapperInternal();

    private PrivacyWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        // Runs after the base class; the internal picks the plugin from the same config string.
        mInternal.attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        mInternal.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> config, OnPrivacyWrapperListener listener) {
        // The base init is not called; the internal either starts the plugin or, with none loaded,
        // reports consent at once.
        mInternal.init(config, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Null when no plugin was loaded.
        return mInternal.getTemplateImp();
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> extraMap) {
        // Hands the current plugin, the "privacy" tag, the function name and the map to
        // ClassUtils.invoke; the plugin is null if none was loaded.
        return ClassUtils.invoke(mInternal.getTemplateImp(), "privacy", funcName, extraMap);
    }


}
