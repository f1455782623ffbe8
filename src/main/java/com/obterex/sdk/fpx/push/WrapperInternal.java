/*
 * Loads every push plugin named in the config's sdk_list and drives them as one. attachBaseContext
 * builds the list, init starts each plugin, and each lifecycle callback is replayed on all plugins
 * in list order. callFunction sends named calls to the first plugin only. The list is filled only
 * by attachBaseContext, so calls made before it, or after a bad config, do nothing.
 */
package com.obterex.sdk.fpx.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal extends WrapperLifecycleTemplate {

    /**
     * Plugins in sdk_list order; entries whose class is missing or not a PushTemplate are skipped.
     */
    private final List<PushTemplate> pushTemplateList;

    WrapperInternal() {
        pushTemplateList = new ArrayList<>();
    }

    void attachBaseContext(Application application, Context context, String config) {
        JSONObject configJson = JsonUtils.parseObject(config);
        if (null == configJson) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        JSONArray sdkJsonArray = configJson.optJSONArray("sdk_list");
        // No entries means an empty list, so init and later lifecycle calls do nothing and
        // callFunction returns null.
        if (null == sdkJsonArray || sdkJsonArray.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }

        for (int index = 0; index < sdkJsonArray.length(); index++) {
            JSONObject sdkJson = sdkJsonArray.optJSONObject(index);
            if (null != sdkJson) {
                String pluginClassName = sdkJson.optString("plugin_class_name");
                PushTemplate sdkInstance = null;

                if (ClassUtils.checkClass(pluginClassName, PushTemplate.class)) {
                    sdkInstance = ClassUtils.getInstance(pluginClassName, PushTemplate.class);
                }

                if (sdkInstance != null) {
                    // Each plugin gets only its own sdk_list entry as a JSON string, not the whole
                    // module config.
                    sdkInstance.attachBaseContext(context, sdkJson.toString());
                    // Every valid entry is kept; for example, two valid entries give two plugins
                    // that both receive lifecycle events.
                    pushTemplateList.add(sdkInstance);
                }
            }
        }
    }

    //init Push
    void init(Map<String, String> config, OnWrapperListener listener) {
        // Config and listener are not used; each plugin runs its own init in list order.
        for (PushTemplate pushTemplate : pushTemplateList) {
            pushTemplate.init();
        }
    }

    @Override
    public void onStart() {
        // Every lifecycle override below follows this pattern: forward the event unchanged to each
        // plugin in list order.
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onStart();
        }
    }

    @Override
    public void onResume() {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onResume();
        }
    }

    @Override
    public void onPause() {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onPause();
        }
    }

    @Override
    public void onStop() {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onStop();
        }
    }

    @Override
    public void onRestart() {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PushTemplate pushTemplate : pushTemplateList) {
            // Result and permission callbacks go to every plugin, so each plugin also sees request
            // codes issued by the others.
            pushTemplate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (PushTemplate pushTemplate : pushTemplateList) {
            pushTemplate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        for (PushTemplate pushTemplate : pushTemplateList) {
                pushTemplate.onDestroy();
        }
    }

    public Object callFunction(final String function, Map<String, Object> extraMap) {
        // Only the first plugin is reached; with two plugins, a call such as setUserId goes to
        // index 0 and the second never receives it.
        if (pushTemplateList.size() > 0) {
            return ClassUtils.invoke(pushTemplateList.get(0), "push", function, extraMap);
        }
        // With no plugins loaded the caller gets null.
        return null;
    }
}
