/*
 * Callback that receives a single risk uid string through onLogin.
 */
package com.obterex.sdk.account.callback;

public interface RiskCallback {
    void onLogin(String riskUid);
}
