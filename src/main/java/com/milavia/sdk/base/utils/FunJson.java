/*
 * Wraps org.json so that parsing and lookups do not throw. Empty or bad text yields an empty
 * JSONObject or JSONArray. A null object, an empty key or a missing value yields an empty
 * container, "", 0, false or the given default. mergeNewJObject and clone build a new top-level
 * object from their inputs' keys. Nested objects and arrays are stored by reference, so changing
 * them through the result also changes the source.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunJson {

    private FunJson() {
    }

    public static JSONObject toJObject(String json) {
        // Null and "" skip parsing and go straight to an empty object.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", json, e);
            }
        }
        // A new object is returned on every call, so callers may add to it freely.
        return new JSONObject();
    }

    public static JSONArray toJArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", json, e);
            }
        }
        return new JSONArray();
    }

    /**
     * Each element is cast to T without a check, and the cast is erased at runtime. A wrong T,
     * such as reading "[1]" as ArrayList<String>, only fails with ClassCastException when the
     * caller uses the element.
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        final ArrayList<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(dataJsonArray)) return list;
        try {
            final JSONArray jsonArray = new JSONArray(dataJsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) jsonArray.opt(i));
            }
        } catch (Exception e) {
            // Only the JSONArray constructor can throw here, so on bad text the list comes back
            // empty, not partly filled.
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
        }
        return list;
    }

    public static void put(JSONObject jo, String key, Object value) {
        try {
            // putOpt does nothing when the key or value is null. A non-finite double throws and is
            // logged here.
            jo.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
    }

    public static JSONObject optJObject(JSONObject jo, String key) {
        JSONObject temp = null;
        // An empty key is treated the same as a missing one.
        if (jo != null && !TextUtils.isEmpty(key)) {
            temp = jo.optJSONObject(key);
        }
        // Also returns an empty object when the key holds something other than an object.
        return temp == null ? new JSONObject() : temp;
    }

    public static JSONArray optJArray(JSONObject jo, String key) {
        JSONArray temp = null;
        if (jo != null && !TextUtils.isEmpty(key)) {
            temp = jo.optJSONArray(key);
        }
        return temp == null ? new JSONArray() : temp;
    }

    public static String optString(JSONObject jo, String key) {
        String temp = null;
        if (jo != null && !TextUtils.isEmpty(key)) {
            // optString returns "" for a missing key and gives non-string values as text, so the
            // number 5 comes back as "5".
            temp = jo.optString(key);
        }
        return temp == null ? "" : temp;
    }

    public static String optString(JSONObject jo, String key, String defValue) {
        String temp = null;
        if (jo != null && !TextUtils.isEmpty(key)) {
            // defValue is used both when the key is missing and when jo is null or the key is
            // empty.
            temp = jo.optString(key, defValue);
        }
        return temp == null ? defValue : temp;
    }

    public static int optInt(JSONObject jo, String key) {
        if (jo != null && !TextUtils.isEmpty(key)) {
            // optInt converts numeric strings, so "12" gives 12. Missing or unconvertible values
            // give 0.
            return jo.optInt(key);
        }
        return 0;
    }

    public static int optInt(JSONObject jo, String key, int defVal) {
        if (jo != null && !TextUtils.isEmpty(key)) {
            return jo.optInt(key, defVal);
        }
        return defVal;
    }

    public static long optLong(JSONObject jo, String key) {
        if (jo != null && !TextUtils.isEmpty(key)) {
            // Follows the same rules as optInt, but with 0L as the fallback.
            return jo.optLong(key);
        }
        return 0L;
    }

    public static long optLong(JSONObject jo, String key, long defVal) {
        if (jo != null && !TextUtils.isEmpty(key)) {
            return jo.optLong(key, defVal);
        }
        return defVal;
    }

    public static boolean optBool(JSONObject jo, String key) {
        if (jo != null && !TextUtils.isEmpty(key)) {
            // optBoolean also accepts the strings "true" and "false", ignoring case. Any other
            // value gives false.
            return jo.optBoolean(key);
        }
        return false;
    }

    public static <T> T opt(JSONArray jsonArray, int index) {
        Object obj = null;
        if (jsonArray != null) {
            try {
                // get throws for an index out of range or a JSON null value. Both cases are logged
                // and return null, and the result is cast to T without a check.
                obj = jsonArray.get(index);
            } catch (Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        return (T) obj;
    }

    /**
     * 将 a、b 两个 JSONObject 合并到一个新的 JSONObject，若有相同key，以 b JSONObject 为准
     *
     * @param jaSrc 原
     * @param jbNew value覆盖
     * @return 合并后的新的 JSONObject
     */
    public static JSONObject mergeNewJObject(JSONObject jaSrc, JSONObject jbNew) {
        // Keys from jaSrc are copied first and keys from jbNew second, so later values replace
        // earlier ones. For example, {"x":1,"y":2} merged with {"y":3} gives {"x":1,"y":3}.
        final JSONObject jcNew = new JSONObject();
        if (jaSrc != null) {
            Iterator<String> iterator = jaSrc.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                put(jcNew, key, jaSrc.opt(key));
            }
        }
        if (jbNew != null) {
            Iterator<String> iterator = jbNew.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                put(jcNew, key, jbNew.opt(key));
            }
        }
        return jcNew;
    }

    public static JSONObject clone(JSONObject source) {
        final JSONObject result = new JSONObject();
        // A null source gives an empty object, so the result is never null.
        if (source == null) return result;

        try {
            String key;
            for (final Iterator<String> iterator = source.keys(); iterator.hasNext(); ) {
                key = iterator.next();
                // If a put throws partway through, the keys copied so far stay in result and the
                // rest are dropped.
                result.put(key, source.get(key));
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|clone] clone JSONObject failed", e);
        }

        return result;
    }
}
