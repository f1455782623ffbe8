/*
 * Exposes the push module as a singleton wrapper around one WrapperInternal, which holds every
 * push plugin named in the config. Lifecycle events reach all plugins because the internal itself
 * is returned as the lifecycle template. callFunction reaches only the first plugin.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class PushWrapper extends BaseCoreWrapper {

    private static final PushWrapper sInstance ;

    static {
        FunLog.logVersion("fpx.wrapper.push", "1.7.0", "2.0.0", "8d6b636500a1330a76b679c133a3c842f25ba949");
        sInstance = new PushWrapper();
    }

    public static PushWrapper getInstance() {
        return sInstance;
    }

    private final WrapperInternal mInternal = new WrapperInternal();

    private PushWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        mInternal.attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        // Only the base class sees this event; the internal and its plugins are not told.
        super.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        // Runs after the base init; the internal ignores config and listener and calls each
        // plugin's init.
        mInternal.init(config, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Returning the internal means each lifecycle callback fans out to every loaded plugin.
        return mInternal;
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> extraMap) {
        return mInternal.callFunction(funcName, extraMap);
    }
}
