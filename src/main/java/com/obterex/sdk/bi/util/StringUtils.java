/*
 * Turns JSON object text into plain Java collections. toMap and toList walk the parsed tree, and
 * toValue recurses into nested objects and arrays, so no org.json container is left in the result.
 */
package com.obterex.sdk.bi.util;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtils {

    /**
     * JSON对象字符串转Map，嵌套的对象/数组递归转为Map/List；解析失败返回null。
     */
    public static Map<String, Object> json2Map(String json) {
        try {
            // Example: {"a":{"b":[1,2]}} gives a map whose "a" is a map whose "b" is the List [1,
            // 2].
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            FunLog.e("StringUtils|json2Map", e);
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // HashMap, so the key order of the text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Strings, numbers and booleans pass through as org.json parsed them; a JSON null stays
        // JSONObject.NULL, not Java null.
        return value;
    }
}
