/*
 * Public static facade that forwards each call to the FPDeviceFingerInternal singleton and logs
 * version information once when the class loads.
 */
package com.obterex.device.fingerprint;

import com.milavia.sdk.base.log.FunLog;

public class FPDeviceFinger {

    static {
        FunLog.logVersion("fp.device-finger", "1.15.0", "2.14.3", "704b35565052816236d0ae265149e5af4aa79384");
    }

    public static void initDeviceFinger(String config, DeviceFingerCallback call) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(config, call);
    }

    public static void registerCallback(DeviceFingerCallback call) {
        FPDeviceFingerInternal.INSTANCE.registerCallback(call);
    }

    /**
     * Returns whatever id the singleton currently holds, which is set only during or after
     * initDeviceFinger.
     */
    public static String getFpDeviceId() {
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }
}
