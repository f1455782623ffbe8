/*
 * Holds the advert plugins named in the module config and relays calls to them. attachBaseContext
 * parses the config and fills the plugin list, so the other methods reach no plugin until it has
 * run. track, the lifecycle callbacks and providerPermission then walk that list in load order.
 * init defers each plugin's own init by 500 ms, and parseMapping is a standalone helper that turns
 * a JSON object into a string map.
 */
package com.obterex.sdk.fpx.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AdvertWrapperInternal {

    /**
     * 已加载的广告插件
     */
    private final List<AdvertTemplate> advertTemplateList = new ArrayList<>();

    /**
     * 单例
     */
    private static class InstanceImpl {
        private static final AdvertWrapperInternal mInstance = new AdvertWrapperInternal();
    }

    /**
     * 获取单例对象
     *
     * @return AdvertWrapperInternal 对象
     */
    public static final AdvertWrapperInternal getInstance() {
        return InstanceImpl.mInstance;
    }


    void attachBaseContext(Application application, Context context, String config) {
        // Expects an object like {"sdk_list":[{"plugin_class_name":"..."}]}; a config that fails
        // to parse, or lacks a non-empty sdk_list array, logs an error and loads no plugins.
        JSONObject jsonObject = JsonUtils.parseObject(config);
        if (jsonObject == null) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("sdk_list");
        if (jsonArray == null || jsonArray.length() <= 0) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }

        // Entries that are not JSON objects are skipped; the list is never cleared, so calling
        // this again appends further plugins after those already loaded.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sdkConfig = jsonArray.optJSONObject(i);
            if (sdkConfig == null) {
                continue;
            }
            String pluginClassName = sdkConfig.optString("plugin_class_name");
            AdvertTemplate template = null;
            // A class that fails the ClassUtils check against AdvertTemplate, or yields a null
            // instance, is dropped without an error.
            if (ClassUtils.checkClass(pluginClassName, AdvertTemplate.class)) {
                template = ClassUtils.getInstance(pluginClassName, AdvertTemplate.class);
            }
            if (template != null) {
                // Each plugin receives only its own sdk_list entry, serialized back to a JSON
                // string, not the whole config.
                template.attachBaseContext(context, sdkConfig.toString());
                advertTemplateList.add(template);
            }
        }
    }

    /**
     * Returns an empty map for input that JsonUtils cannot parse as an object; for example
     * {"a":"x","b":"y"} gives a=x and b=y.
     */
    public Map<String, String> parseMapping(String mapping) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = JsonUtils.parseObject(mapping);

        if (object != null) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // A key whose getString throws is left out of the result instead of failing
                    // the whole parse.
                    String value = object.getString(key);
                    map.put(key, value);
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        return map;
    }


    public void track(Map<String, Object> data) {
        // Both checks return early with only a debug log, so a missing event_id or an empty plugin
        // list drops the event.
        if (data == null || data.get("event_id") == null) {
            FunLog.d("event: params is null, finish");
            return;
        }
        if (advertTemplateList.isEmpty()) {
            FunLog.d("advert impl unload,finish");
            return;
        }

        // event_id is converted to a string for the first argument, but each plugin still receives
        // the full map, event_id included.
        String eventID = StringUtil.toString(data.get("event_id"));

        for (AdvertTemplate template : advertTemplateList) {
            template.track(eventID, data);
        }
    }


    void init(Map<String, String> advertInit, OnWrapperListener onInitListener) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, and the plugins' init runs on that thread 500 ms later.
        new Handler().postDelayed(() -> {
            // The list is read when the delayed task runs, so plugins added within those 500 ms
            // also get init.
            for (AdvertTemplate advertTemplate : advertTemplateList) {
                advertTemplate.init();
            }
        }, 500);
    }


    /**
     * App Lifecycle Methods
     */

    void appOnCreate(Context context) {
    }

    /**
     * Plugins are called in the order they were loaded; a plugin that throws stops the loop for
     * those after it.
     */
    void onStart() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onStart();
        }
    }

    void onResume() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onResume();
        }
    }

    void onPause() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onPause();
        }
    }

    void onStop() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onStop();
        }
    }

    void onRestart() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onRestart();
        }
    }

    void onNewIntent(Intent intent) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onNewIntent(intent);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onActivityResult(requestCode, resultCode, intent);
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onConfigurationChanged(newConfig);
        }
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void onDestroy() {
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            advertTemplate.onDestroy();
        }
    }

    /**
     * Concatenates every plugin's list with no de-duplication; plugins keeping AdvertTemplate's
     * default add nothing, and with none loaded the result is empty.
     */
    List<PermissionInfo> providerPermission() {
        List<PermissionInfo> permissionInfoList = new ArrayList<>();
        for (AdvertTemplate advertTemplate : advertTemplateList) {
            permissionInfoList.addAll(advertTemplate.providerPermission());
        }
        return permissionInfoList;
    }
}
