/*
 * Answers by asking the account module's FPCheckClass, which has the same name, whether
 * MdidSdkHelper exists.
 */
package com.obterex.device.fingerprint;

/**
 * Probes whether the MSA device-id (OAID) SDK is linked into the app.
 */
public class FPCheckClass {

    public static boolean isOaidExist() {
        return com.obterex.sdk.account.utils.FPCheckClass.isClassExist("com.bun.miitmdid.core.MdidSdkHelper");
    }
}
