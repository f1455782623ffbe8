/*
 * Null-tolerant wrappers around org.json. Parsers and getters turn null input, empty keys and
 * parse errors into an empty object or array, an empty string, zero or a given default, without
 * throwing. put creates the target object when it is null, and mergeNewJObject uses put to combine
 * two objects into a new one. opt and toArrayList return elements cast to the caller's type
 * without any check, so a wrong type only fails when the caller uses the value.
 */
package com.obterex.sdk.tool.util;

import android.text.TextUtils;

import com.obterex.sdk.tool.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class FunJson {

    private FunJson() {
        // do nothing
    }

    /**
     * Never returns null: null, empty or malformed text, or a non-object such as "[1]", gives a
     * new empty object, indistinguishable from parsing "{}".
     */
    public static JSONObject toJObject(String json) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", json, e);
            }
        }
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

    /**
     * Like toJObject: returns an empty array, never null, for null, empty or unparsable text.
     */
    public static JSONArray toJArray(String json) {
        JSONArray jsonArray = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                jsonArray = new JSONArray(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", json, e);
            }
        }
        return jsonArray == null ? new JSONArray() : jsonArray;
    }

    /**
     * dataJsonArray to ArrayList
     *
     * @param dataJsonArray String of JSONArray
     * @return ArrayList
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        // Elements keep their org.json types, e.g. Integer for 1, Double for 1.5, and JSONObject
        // for nested objects. A parse error happens before the loop, so the result is then empty.
        ArrayList<T> ret = new ArrayList<>();
        if (TextUtils.isEmpty(dataJsonArray)) {
            return ret;
        }

        try {
            JSONArray jsonArray = new JSONArray(dataJsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast is erased, so a wrong T shows up only when the caller reads an element;
                // e.g. ArrayList<String> built from "[1]" holds an Integer.
                @SuppressWarnings("unchecked")
                T item = (T) jsonArray.opt(i);
                ret.add(item);
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
        }

        return ret;
    }

    /**
     * putOpt does nothing when param or value is null, so a null value leaves an existing key in
     * place. A non-finite double throws, is logged, and the object is still returned.
     */
    public static JSONObject put(JSONObject jsonObject, String param, Object value) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.putOpt(param, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", param, value, e);
        }
        return jsonObject;
    }

    public static JSONObject optJObject(JSONObject jsonObject, String param) {
        JSONObject result = null;
        if (jsonObject != null && !TextUtils.isEmpty(param)) {
            // A value that exists but is not an object, such as a string, yields null here and
            // therefore an empty object.
            result = jsonObject.optJSONObject(param);
        }
        return result == null ? new JSONObject() : result;
    }

    public static JSONArray optJArray(JSONObject jsonObject, String param) {
        JSONArray result = null;
        if (jsonObject != null && !TextUtils.isEmpty(param)) {
            result = jsonObject.optJSONArray(param);
        }
        return result == null ? new JSONArray() : result;
    }

    public static String optString(JSONObject jsonObject, String param) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(param)) {
            // Non-string values are converted to text, e.g. 5 becomes "5", and a missing key gives
            // an empty string.
            result = jsonObject.optString(param);
        }
        return result == null ? "" : result;
    }

    public static String optString(JSONObject jsonObject, String param, String def) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(param)) {
            // A missing key returns def, which may itself be null.
            result = jsonObject.optString(param, def);
        }
        return result == null ? def : result;
    }

    public static int optInt(JSONObject jsonObject, String param) {
        // Numeric strings are converted and decimals truncated, e.g. "12" gives 12 and 3.9 gives
        // 3; anything else gives 0.
        return jsonObject != null && !TextUtils.isEmpty(param) ? jsonObject.optInt(param) : 0;
    }

    public static int optInt(JSONObject jsonObject, String param, int def) {
        return jsonObject != null && !TextUtils.isEmpty(param) ? jsonObject.optInt(param, def) : def;
    }

    public static long optLong(JSONObject jsonObject, String param) {
        return jsonObject != null && !TextUtils.isEmpty(param) ? jsonObject.optLong(param) : 0;
    }

    public static long optLong(JSONObject jsonObject, String param, long def) {
        return jsonObject != null && !TextUtils.isEmpty(param) ? jsonObject.optLong(param, def) : def;
    }

    /**
     * True only for boolean true or the string "true" in any letter case.
     */
    public static boolean optBool(JSONObject jsonObject, String param) {
        return jsonObject != null && !TextUtils.isEmpty(param) && jsonObject.optBoolean(param);
    }

    /**
     * Uses get rather than opt, so an out-of-range index is caught, logged and returned as null;
     * the result is then cast without checking.
     */
    @SuppressWarnings("unchecked")
    public static <T> T opt(JSONArray jsonArray, int index) {
        Object result = null;
        try {
            if (jsonArray != null) {
                result = jsonArray.get(index);
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
        }
        return (T) result;
    }

    /**
     * @param core   core params
     * @param append appended params
     * @return <pre> if core and append contain same key, it will use append value. </pre>
     */
    public static JSONObject mergeNewJObject(JSONObject core, JSONObject append) {
        // Copies core first, then append, so later puts overwrite: core {a:1,b:2} with append
        // {b:3} gives {a:1,b:3}. Nested values are shared, not copied.
        JSONObject result = new JSONObject();
        if (core != null) {
            Iterator<?> keys = core.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                put(result, key, core.opt(key));
            }
        }
        if (append != null) {
            Iterator<?> keys = append.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                put(result, key, append.opt(key));
            }
        }
        return result;
    }

    /**
     * Makes a shallow copy, so nested objects and arrays are the same instances as in jo. A
     * failure partway is logged and returns the keys copied so far.
     */
    public static JSONObject clone(JSONObject jo) {
        JSONObject result = new JSONObject();
        if (jo != null) {
            try {
                Iterator<?> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    result.put(key, jo.get(key));
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|clone] clone JSONObject failed", e);
            }
        }
        return result;
    }
}
