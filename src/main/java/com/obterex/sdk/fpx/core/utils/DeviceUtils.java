/*
 * One FPXDeviceData is created when the class loads, and every getDeviceInfo call returns that
 * same object.
 */
package com.obterex.sdk.fpx.core.utils;

import com.obterex.sdk.fpx.core.data.FPXDeviceData;

/**
 * Old device info holder; the device fields now live in com.milavia.sdk.base.utils.DeviceUtils.
 */
@Deprecated
public class DeviceUtils {

    private static final FPXDeviceData sDeviceData = new FPXDeviceData();

    public static FPXDeviceData getDeviceInfo() {
        return sDeviceData;
    }
}
