/*
 * Checked exception whose message says which structural check on the APK failed.
 */
package com.milavia.sdk.base.walle;

/**
 * APK 中没有找到 APK 签名块（APK Signing Block）
 */
public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }
}
