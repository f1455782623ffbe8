/*
 * Receives the device token once it is cached or fetched.
 */
package com.obterex.sdk.push.listener;

public interface PushDeviceTokenListener {
    /**
     * @param deviceToken deviceToken
     */
    void onReceiveDeviceToken(String deviceToken);
}
