/*
 * Small JSON helpers: parseObject wraps org.json parsing and logs the offending text on failure,
 * and put delegates to FunJson.put.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * null for null, empty or malformed text (callers test for null).
     */
    public static JSONObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            FunLog.w("JsonUtils parseObject failed: " + json);
            return null;
        }
    }

    public static void put(JSONObject jo, String key, Object value) {
        FunJson.put(jo, key, value);
    }
}
