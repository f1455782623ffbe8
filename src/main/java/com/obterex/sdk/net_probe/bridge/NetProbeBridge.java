/*
 * Exposes NetProbe to a Unity game through static methods that take plain strings and JSON.
 * Registering a listener turns each ping or traceroute result into a JSON object with ip and port,
 * plus latency or data. That object is sent to a named GameObject method through
 * UnityPlayer.UnitySendMessage. Addresses arrive as a JSON array of objects that each hold an ip
 * and a port.
 */
package com.obterex.sdk.net_probe.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.net_probe.NetProbe;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetProbeBridge {
    private static final String TAG = "NetProbe";

    public static void setEnabled(boolean enable) {
        NetProbe.setEnabled(enable);
    }

    public static void setInterval(int second) {
        NetProbe.setInterval(second);
    }

    /**
     * An empty GameObject name or method name removes the listener instead of registering one.
     */
    public static void setTraceRouteCallback(String goName, String methodName) {
        if (TextUtils.isEmpty(goName) || TextUtils.isEmpty(methodName)) {
            NetProbe.setTraceRouteCallback(null);
            return;
        }
        // JSON or send errors are caught inside the listener, so they never reach NetProbe's
        // handler thread.
        NetProbe.setTraceRouteCallback((addr, data) -> {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("ip", addr.ip);
                obj.put("port", addr.port);
                obj.put("data", data);
                sendToUnity(goName, methodName, obj.toString());
            } catch (Throwable t) {
                Log.w(TAG, "send traceRoute data error", t);
            }
        });
    }

    public static void setPingCallback(String goName, String methodName) {
        if (TextUtils.isEmpty(goName) || TextUtils.isEmpty(methodName)) {
            NetProbe.setPingCallback(null);
            return;
        }
        NetProbe.setPingCallback((addr, delay_ms) -> {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("ip", addr.ip);
                obj.put("port", addr.port);
                obj.put("latency", delay_ms);
                sendToUnity(goName, methodName, obj.toString());
            } catch (Throwable t) {
                Log.w(TAG, "send ping data error", t);
            }
        });
    }

    public static void addIPAddr(String jsonArray) {
        try {
            final JSONArray array = new JSONArray(jsonArray);
            if (array.length() == 0) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final String ip = obj.getString("ip");
                final int port = obj.getInt("port");
                final NetProbe.Addr addr = new NetProbe.Addr(ip, port);
                NetProbe.addIPAddr(addr);
            }
        } catch (Throwable t) {
            Log.w(TAG, "add ip addr error", t);
        }
    }

    public static void clearIPAddr() {
        NetProbe.clearIPAddr();
    }

    public static void destroy() {
        NetProbe.destroy();
    }

    /**
     * Exceptions from the Unity call are logged here and not passed back to the listener.
     */
    private static void sendToUnity(String goName, String methodName, String data) {
        try {
            UnityPlayer.UnitySendMessage(goName, methodName, data);
        } catch (Exception ex) {
            Log.w(TAG, "send msg to unity failed", ex);
        }
    }
}
