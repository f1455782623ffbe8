/*
 * Exposes the tracking features as a core wrapper: one eagerly created instance receives lifecycle
 * callbacks and named function calls and forwards them to a private WrapperInternal.
 * applicationAttachBaseContext starts the log agent's pre-initialisation, and init runs the full
 * set-up.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class StatsWrapper extends BaseCoreWrapper {
    private static final StatsWrapper sInstance = new StatsWrapper();
    private final WrapperInternal mInternal = new WrapperInternal();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified class name, which matches stats.WRAPPER_CLASS rather than
        // stats.WRAPPER_NAME.
        return getClass().getName();
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        mInternal.init();
    }

    @Override
    public Object callFunction(String func, Map<String, Object> params) {

        // A null func throws NullPointerException here. Any name other than "tracking", such as
        // "trackCustom", goes with the group name to ClassUtils.invoke against the internal
        // object, and that call's result is returned.
        if (func.equals(WrapperConstant.stats.WRAPPER_NAME)){
            mInternal.track(params);
            return null;
        }
        return ClassUtils.invoke(mInternal, WrapperConstant.stats.WRAPPER_NAME, func, params);

    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public void attachBaseContext(Application app, Context base, String landscape) {
        super.attachBaseContext(app, base, landscape);
    }

    @Override
    public void applicationAttachBaseContext(Application app, Context base, String logLevel) {
        super.applicationAttachBaseContext(app, base, logLevel);
        mInternal.attachBaseContext(app, base);
    }

}
