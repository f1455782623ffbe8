/*
 * Delivers keyed string values to Unity, but holds each one back until Unity has registered a
 * listener for that key. updateData moves to the UI thread, then either sends a JSON message
 * through UnityBridge or stores the value in a per-key cache. setUpdateNativeDataHandler marks the
 * key as listened to and replays any value cached for it. The shown callers reach both static maps
 * through ThreadUtil.runOnUI.
 */
package com.lorlabex.tools.unity;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public final class KGUnityHelper {

    /**
     * Keys that Unity has registered for. The map is created lazily, and in this code entries are
     * only ever set to true and never removed.
     */
    private static ArrayMap<String, Boolean> LISTENERS_STATE;
    /**
     * Holds the last value for each key that has no listener yet, so a later update for the same
     * key overwrites it. Entries stay after being replayed.
     */
    private static ArrayMap<String, String> CACHE_DATA;

    public static void updateData(final String key, final String value) {
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                updateDataImpl(key, value);
            }
        });
    }

    private static void updateDataImpl(String key, String value) {
        if (hasUpdateDataListener(key)) {
            KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> hasUpdateDataListener is true");
            JSONObject obj = new JSONObject();
            // Message shape is {"callback_key": key, key: value}. For example, key "coins" with
            // value "10" gives {"callback_key":"coins","coins":"10"}.
            JsonUtil.put(obj, "callback_key", key);
            JsonUtil.put(obj, key, value);
            UnityBridge.notifyUnityUpdateData(obj.toString());
        } else {
            if (CACHE_DATA == null) {
                KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> CACHE_DATA is null");
                CACHE_DATA = new ArrayMap<>();
            }
            CACHE_DATA.put(key, value);
        }
    }

    private static boolean hasUpdateDataListener(String key) {
        if (LISTENERS_STATE == null) {
            return false;
        }
        Boolean hasListener = LISTENERS_STATE.get(key);
        // A key with no entry counts as having no listener, so its value is cached instead of
        // sent.
        return hasListener == null ? false : hasListener;
    }

    static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]", "[KGUnityHelper|setUpdateNativeDataHandler] key: ", key);
        if (LISTENERS_STATE == null) {
            LISTENERS_STATE = new ArrayMap<>();
        }
        LISTENERS_STATE.put(key, true);

        // Replays a value cached before registration. The cache entry is kept, so registering the
        // same key again sends it again.
        if (CACHE_DATA != null && CACHE_DATA.containsKey(key)) {
            JSONObject obj = new JSONObject();
            JsonUtil.put(obj, "callback_key", key);
            JsonUtil.put(obj, key, CACHE_DATA.get(key));
            UnityBridge.notifyUnityUpdateData(obj.toString());
        }
    }

    public static void sendToUnity(String gameObjectName, String functionName, String msg) {
        try {
            // Delegates to UnityBridge.sendMsgToUnity and logs any Throwable here instead of
            // letting it reach the caller.
            UnityBridge.sendMsgToUnity(gameObjectName, functionName, msg);
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGUnityHelper|sendToUnity] send to unity failed", e);
        }
    }
}
