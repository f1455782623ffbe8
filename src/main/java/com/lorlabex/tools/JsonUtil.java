/*
 * Converts between JSON text, org.json arrays and objects, and Java arrays and lists for the
 * tools, leaving parsing and putting to FunJson.
 */
package com.lorlabex.tools;

import com.milavia.sdk.base.utils.FunJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers of the tools: the base layer's FunJson where it does the same (parse, put), never throwing.
 */
public final class JsonUtil {

    /**
     * Null, empty or malformed input gives an empty array, never null.
     */
    public static JSONArray buildJSONArray(String json) {
        return FunJson.toJArray(json);
    }

    public static JSONArray buildJSONArray(String[] values) {
        return new JSONArray(Arrays.asList(values));
    }

    /**
     * Copies the array's items, as strings, into the given array of the same length.
     */
    public static void toArray(JSONArray jsonArray, String[] values) {
        // The target array's length sets the count. Missing items become "", which is optString's
        // default for an absent index, and extra items are skipped, so a two-item array copied
        // into a three-slot target gives "a", "b", "".
        for (int i = 0; i < values.length; i++) {
            values[i] = jsonArray.optString(i);
        }
    }

    public static List<Object> toList(JSONArray jsonArray) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // opt keeps each item's own type, so a JSON null comes back as JSONObject.NULL and a
            // nested array stays a JSONArray.
            list.add(jsonArray.opt(i));
        }
        return list;
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        FunJson.put(jsonObject, key, value);
    }

    /**
     * A new object holding the one key.
     */
    public static JSONObject put(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, key, value);
        return jsonObject;
    }
}
