/*
 * Exposes the advert module to the wrapper framework as one shared instance whose hooks are handed
 * on to AdvertWrapperInternal. The setup calls attachBaseContext, appOnCreate and init run the
 * BaseCoreWrapper version first and then the internal one. The activity lifecycle callbacks and
 * providerPermission go only to the internal instance. callFunction is the generic entry point
 * through which callers reach internal methods by name.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

public class AdvertWrapper extends BaseCoreWrapper {

    static {
        // Runs once, when the class is first initialized, so the version line is logged before any
        // instance method can run.
        FunLog.logVersion("fpx.wrapper.ad", "1.7.0", "2.0.0", "d750ba50659186f1308acaee2c08e23a9dbf636b");
    }

    /**
     * 单例
     */
    private static class InstanceImpl {
        /**
         * Held in a nested class so the JVM creates the instance on first access through
         * getInstance, and only once.
         */
        private static final AdvertWrapper mInstance = new AdvertWrapper();
    }

    /**
     * 获取单例对象
     *
     * @return AdvertWrapper 对象
     */
    public static AdvertWrapper getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 禁止外部实例化
     */
    private AdvertWrapper() {
    }

    /**
     * super runs first, then the internal instance reads the config and loads the advert plugins
     * it lists.
     */
    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        AdvertWrapperInternal.getInstance().attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        AdvertWrapperInternal.getInstance().appOnCreate(context);
    }

    /**
     * The internal init schedules each plugin's initialization for later rather than running it
     * here.
     */
    @Override
    public void init(Map<String, String> data, OnWrapperListener listener) {
        super.init(data, listener);
        AdvertWrapperInternal.getInstance().init(data, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1-beta";
    }


    /**
     * Hands the internal singleton, the fixed tag "advert", the function name and its arguments to
     * ClassUtils.invoke, and returns whatever that yields.
     */
    @Override
    public Object callFunction(final String function, final Map<String, Object> args) {
        return ClassUtils.invoke(AdvertWrapperInternal.getInstance(), "advert", function, args);
    }


    /**
     * App Lifecycle Methods
     */

    @Override
    public void onStart() {
        // Unlike the setup hooks, the lifecycle callbacks do not call super; each one only fans
        // out to the loaded plugins through the internal instance.
        AdvertWrapperInternal.getInstance().onStart();
    }

    @Override
    public void onResume() {
        AdvertWrapperInternal.getInstance().onResume();
    }

    @Override
    public void onPause() {
        AdvertWrapperInternal.getInstance().onPause();
    }

    @Override
    public void onStop() {
        AdvertWrapperInternal.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        AdvertWrapperInternal.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        AdvertWrapperInternal.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AdvertWrapperInternal.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AdvertWrapperInternal.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AdvertWrapperInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        AdvertWrapperInternal.getInstance().onDestroy();
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        return AdvertWrapperInternal.getInstance().providerPermission();
    }
}
