/*
 * Receives the device id, the device token and any error message as plain strings.
 */
package com.obterex.device.fingerprint;

/**
 * Results of the device fingerprint init (FPDeviceFinger.initDeviceFinger / registerCallback).
 */
public interface DeviceFingerCallback {
    void onDeviceId(String deviceId);

    void onDeviceToken(String token);

    void onError(String error);
}
