package com.milavia.sdk.base.interfaces;

/**
 * BI 事件回调，由接入方通过 FunSdk.setBiInterface 设置.
 */
public interface BIInterface {
    /**
     * @param eventName 事件名(渠道)
     * @param params    事件详情, JSON 字符串
     */
    void onBiCallback(String eventName, String params);
}
