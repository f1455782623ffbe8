/*
 * Bridges Unity to FPX in both directions. Calls from Unity arrive as JSON strings, are parsed
 * into maps and passed to FPX.call, callBool or callString. Asynchronous results come back through
 * the callback that init registers. Each result is wrapped as {"module","func","result"} JSON and
 * sent with UnitySendMessage to the game object set by setGameObjectName. That name is read when
 * each message is sent, so it must be set before the first callback fires. A parse failure is
 * logged, and the call still goes ahead with whatever entries were parsed before the error.
 */
package com.obterex.sdk.fpx.bridge;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.FPX;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPXBridge {
    /**
     * Target game object shared by all callbacks; while unset, null is passed to UnitySendMessage.
     */
    private static String sGameObjectName;

    public static void setGameObjectName(String gameObjectName) {
        FunLog.i("[FPXBridge] setGameObjectName: [{0}]", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    /**
     * Only top-level keys are copied, so nested values stay as JSONObject or JSONArray, unlike
     * call, which converts them. A null or empty string gives FPX an empty map.
     */
    public static void init(String paramsStr) {
        Map<String, Object> params = new HashMap<>();
        if (null != paramsStr && !paramsStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsStr);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = jsonObject.opt(key);
                    params.put(key, value);
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] init: [FPXBridge init error]");
                e.printStackTrace();
            }
        }

        // Runs once for each FPX result: it builds the JSON envelope, logs it and forwards it to
        // Unity.
        FPX.init(params, (wrapperName, funcName, paramsJson) -> {
            String json = toJson(wrapperName, funcName, paramsJson);
            FunLog.i("[FPXBridge] init : [wrapperName: {0}  funcName: {1}  result: {2}]", wrapperName, funcName, paramsJson);
            FunLog.i("[FPXBridge] init : [paramsStr: {0} ]", json);
            FPXBridge.callbackToUnity(json);
        });
    }

    /**
     * The literal strings "null" and "NULL" are treated like a missing argument. Both yield an
     * empty map, and FPX.call is still invoked.
     */
    public static void call(String wrapperName, String funcName, String paramsStr) {
        FunLog.i("[FPXBridge] call : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapperName, funcName, paramsStr);

        if (null == paramsStr || paramsStr.equals("null") || paramsStr.equals("NULL")) {
            paramsStr = "";
        }
        Map<String, Object> map = new HashMap<>();
        if (!paramsStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsStr);
                parseJson2Map(jsonObject, map);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        FPX.call(wrapperName, funcName, map);

    }

    /**
     * Nested objects are converted recursively, but arrays only one level deep. Example:
     * {"a":{"b":1},"c":[{"d":2}]} becomes {a={b=1}, c=[JSONObject{"d":2}]}. A JSON null is stored
     * as the JSONObject.NULL sentinel that opt returns.
     */
    private static void parseJson2Map(JSONObject jsonObject, Map<String, Object> map) {
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                Map<String, Object> map_v = new HashMap<>();
                parseJson2Map((JSONObject) value, map_v);
                map.put(key, map_v);
            } else if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object value2 = ((JSONArray) value).opt(i);
                    list.add(value2);
                }
                map.put(key, list);
            } else {
                map.put(key, value);
            }
        }
    }

    /**
     * Same parameter handling as call; FPX's boolean result is returned to Unity unchanged.
     */
    public static boolean callBool(String wrapperName, String funcName, String paramsStr) {
        FunLog.i("[FPXBridge] callBool : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapperName, funcName, paramsStr);

        if (null == paramsStr || paramsStr.equals("null") || paramsStr.equals("NULL")) {
            paramsStr = "";
        }
        Map<String, Object> map = new HashMap<>();
        if (!paramsStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsStr);
                parseJson2Map(jsonObject, map);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] callBool: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        return FPX.callBool(wrapperName, funcName, map);
    }

    /**
     * Same parameter handling as call; FPX's string result is returned to Unity unchanged.
     */
    public static String callString(String wrapperName, String funcName, String paramsStr) {
        FunLog.i("[FPXBridge] callString : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapperName, funcName, paramsStr);

        if (null == paramsStr || paramsStr.equals("null") || paramsStr.equals("NULL")) {
            paramsStr = "";
        }
        Map<String, Object> map = new HashMap<>();
        if (!paramsStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsStr);
                parseJson2Map(jsonObject, map);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] callString: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        return FPX.callString(wrapperName, funcName, map);
    }

    /**
     * Every result goes to the same Unity method name, "FPXCallback", on the stored object.
     */
    static private void callbackToUnity(String params) {
        // funcName: runtime unity callback, using gameObjectName in setGameObjectName
        UnityPlayer.UnitySendMessage(sGameObjectName, "FPXCallback", params);
    }

    /**
     * paramsJson must be JSON object text. If it is not, or is null, the exception comes after
     * "module" and "func" are set, so the message is still sent, without a "result" key.
     */
    private static String toJson(String wrapperName, String funcName, String paramsJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", wrapperName);
            jsonObject.put("func", funcName);
            jsonObject.put("result", new JSONObject(paramsJson));
        } catch (Exception e) {
            FunLog.e("[FPXBridge] toJson: [FPXBridge callback toJson error]");
        }
        return jsonObject.toString();
    }


}
