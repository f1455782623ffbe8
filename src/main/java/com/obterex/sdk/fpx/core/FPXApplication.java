package com.obterex.sdk.fpx.core;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.utils.AppUtils;

/**
 * FPX启动器类，用于绑定具体功能SDK类与接入FPX时使用，必须放到Application声明才可以全程走到SDK的完整生命周期
 */
public class FPXApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // Attached first, as MultiDex reads the application info through it.
        super.attachBaseContext(base);
        // Installed next so classes from secondary dex files can load before any SDK code runs.
        MultiDex.install(this);
        FunSdk.setAppContext(base);
        FunSdk.setLogEnable(true);
        FunLog.d("call attachBaseContext");
        // Skipped inside FPXInternal once init() has run.
        FPXInternal.getInstance().attachBaseContext(this, base);
        // Registered after the base context is attached, so activity tracking starts before
        // onCreate.
        ActivityStackManager.getInstance().register(this);
    }

    @Override
    public void onCreate() {
        // Secondary processes return before super.onCreate() and skip all SDK setup.
        if (!AppUtils.isMainProcess(this)) {
            FunLog.d("call onCreate is not main process");
            return;
        }
        // 初始化BI测试管理
        BITestManager.getInstance().init(this);

        FunLog.d("call onCreate");
        // Runs before super.onCreate(), so wrappers see the app context first.
        FPXInternal.getInstance().appOnCreate(getApplicationContext());
        super.onCreate();
    }

}
