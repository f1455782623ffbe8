/*
 * Reports push results back to the wrapper manager: each method forwards its code, message and
 * data to wrapperCallback under the "push" module with a fixed action name.
 */
package com.obterex.sdk.fpx.push;

import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

public class PushCallback {
    public static final PushCallback getInstance() {
        return InstanceImpl.mInstance;
    }

    private PushCallback() {
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class InstanceImpl {
        private static final PushCallback mInstance = new PushCallback();
    }

    /**
     * get device token callback
     *
     * @param code code
     * @param msg  msg
     * @param data data
     */
    public void getTokenCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "getToken", code, msg, data);
    }

    public void registerDeviceTokenCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "registerDeviceToken", code, msg, data);
    }
    /**
     * @param code code
     * @param msg  msg
     * @param data data
     */
    public void onMessageCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "onMessageReceived", code, msg, data);
    }

    /**
     * @param code code
     * @param msg  msg
     */
    public void subscribeTopicsCallback(int code, String msg) {
        // Topic subscribe and unsubscribe results send null data.
        BaseWrapperManager.getInstance().wrapperCallback("push", "subscribeRemoteTopics", code, msg, null);
    }

    /**
     * @param code code
     * @param msg  msg
     */
    public void unSubscribeTopicsCallback(int code, String msg) {

        BaseWrapperManager.getInstance().wrapperCallback("push", "unsubscribeRemoteTopics", code, msg, null);
    }

    public void isNotificationEnabledCallback(int code, String msg, boolean isEnable) {
        JSONObject data = new JSONObject();
        // The flag is sent as 1 or 0 rather than a boolean; for example, enabled gives
        // {"isEnable":1}.
        JsonUtils.put(data, "isEnable", isEnable ? 1 : 0);
        BaseWrapperManager.getInstance().wrapperCallback("push", "isNotificationEnabled", code, msg, data);
    }
}
