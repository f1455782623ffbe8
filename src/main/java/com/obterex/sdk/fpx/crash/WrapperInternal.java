/*
 * Chooses the crash plugin from the JSON config string and keeps it for init and callFunction.
 * attachBaseContext walks the "sdk_list" array, builds each entry's "plugin_class_name" as a
 * CrashTemplate and gives it that entry's JSON. init then starts only the plugin that was kept.
 */
package com.obterex.sdk.fpx.crash;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {

    // 当前选中的plugin实现
    private CrashTemplate mImpl;

    void attachBaseContext(Application mApplication, Context mContext, String config) {
        JSONObject mergeConfig = JsonUtils.parseObject(config);
        // A config that fails to parse or lacks a non-empty "sdk_list" leaves mImpl unchanged, so
        // init then does nothing.
        if (mergeConfig == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray config_list = mergeConfig.optJSONArray("sdk_list");
        if (config_list == null || config_list.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        for (int i = 0; i < config_list.length(); i++) {
            JSONObject instanceConfig = config_list.optJSONObject(i);
            if (instanceConfig == null) {
                // 比较少见 但是理论上可能出现的错误
                continue;
            }
            String plugin_class_name = instanceConfig.optString("plugin_class_name");
            CrashTemplate instance = null;
            // 用配置中的类名去构造
            if (ClassUtils.checkClass(plugin_class_name, CrashTemplate.class)) {
                instance = ClassUtils.getInstance(plugin_class_name, CrashTemplate.class);
            }
            // 同步mImpl
            if (instance != null) {
                instance.attachBaseContext(mContext, instanceConfig.toString());
                mImpl = instance;
            }
        }
    }

    void init(Map<String, String> config, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    public CrashTemplate getTemple() {
        return mImpl;
    }

}
