/*
 * Picks the privacy plugin for the module from the config's sdk_list and starts it. Each entry's
 * plugin_class_name is checked against PrivacyTemplate and instantiated, and the instance gets
 * that entry's own JSON. init then starts the plugin, or reports consent as given when none
 * exists.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {

    private PrivacyTemplate privacyTemplate;

    void attachBaseContext(Application application, Context context, String config) {
        JSONObject configJson = JsonUtils.parseObject(config);
        if (null == configJson) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }

        JSONArray sdkJsonArray = configJson.optJSONArray("sdk_list");
        // A missing or empty sdk_list leaves no plugin, so init will report consent as true.
        if (null == sdkJsonArray || sdkJsonArray.length() <= 0) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }

        for (int index = 0; index < sdkJsonArray.length(); index++) {
            JSONObject sdkJson = sdkJsonArray.optJSONObject(index);
            if (null != sdkJson) {
                String pluginClassName = sdkJson.optString("plugin_class_name");
                PrivacyTemplate sdkInstance = null;
                if (ClassUtils.checkClass(pluginClassName, PrivacyTemplate.class)) {
                    sdkInstance = ClassUtils.getInstance(pluginClassName, PrivacyTemplate.class);
                }

                if (sdkInstance != null) {
                    sdkInstance.attachBaseContext(context, sdkJson.toString());
                    // Each loaded plugin replaces the previous one: with two valid entries only
                    // the last is kept, although both had attachBaseContext called.
                    this.privacyTemplate = sdkInstance;
                }
            }
        }
    }

    void appOnCreate(Context context) {

    }



    void init(Map<String, String> config, OnPrivacyWrapperListener listener) {
        if(null != this.privacyTemplate){
            this.privacyTemplate.init(listener);
        }else{
            // With no plugin, the listener receives true at once.
            listener.onNext(true);
        }
    }

    public PrivacyTemplate getTemplateImp() {
        return privacyTemplate;
    }
}
