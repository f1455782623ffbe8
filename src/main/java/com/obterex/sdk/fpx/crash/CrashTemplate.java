/*
 * Base type for crash plugins: init logs the name and version each subclass supplies, and
 * attachBaseContext hands a plugin its own config entry.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

public abstract class CrashTemplate extends WrapperLifecycleTemplate {

    //初始化
    public void init() {
        FunLog.v("init notice name:[{0}], version:[{1}]",
                getName(), getVersion());
    }

    // 在attach中获取Context
    public abstract void attachBaseContext(Context context, String innerValue);

    // 渠道名称
    public abstract String getName();

    public abstract String getVersion();

}
