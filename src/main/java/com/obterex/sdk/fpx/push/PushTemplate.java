package com.obterex.sdk.fpx.push;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * Base for push plugins; every feature method here is a no-op or returns an empty string, so a
 * plugin overrides only what it supports.
 */
public abstract class PushTemplate extends WrapperLifecycleTemplate {

    /**
     * after init method
     */
    public void init() {
        // Called after attachBaseContext, once for each loaded plugin.
        FunLog.v("init push name:[{0}], version:[{1}]", this.getName(), this.getVersion());
    }

    public abstract void attachBaseContext(Context context, String config);

    /**
     * Set User Id
     *
     * @param params extraMap
     */
    public void setUserId(Map<String, Object> params) {

    }

    /**
     * register device token
     */
    public void registerDeviceToken(Map<String, Object> params) {

    }

    public void subscribeRemoteTopics(Map<String, Object> params) {

    }

    public void unsubscribeRemoteTopics(Map<String, Object> params) {

    }

    /**
     * clear all notifications
     */
    public void clearAllNotifications(Map<String, Object> params) {

    }

    /**
     * send desktop message through extras
     *
     * @param extras extras map
     */
    public void sendLocalNotification(Map<String, Object> extras) {

    }

    /**
     * cancel desktop message by notification ID
     *
     * @param extras extras map
     */
    public void cancelLocalNotification(Map<String, Object> extras) {

    }

    public void openNotificationSetting(Map<String, Object> extras) {

    }

    public void isNotificationEnabled(Map<String, Object> extras) {

    }

    /**
     * An empty string means no channel is known.
     */
    public String getPushChannel(Map<String, Object> extras) {
        return "";
    }

    public abstract String getName();

    public abstract String getVersion();

}
