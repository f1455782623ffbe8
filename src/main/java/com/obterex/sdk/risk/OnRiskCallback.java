/*
 * One method covers both outcomes, so callers must check code before reading msg.
 */
package com.obterex.sdk.risk;

/**
 * Result of FPRiskSDK.showRiskWithLever: code 1 with the captcha code once it passes, -1 with the reason.
 */
public interface OnRiskCallback {
    void callback(int code, String msg);
}
