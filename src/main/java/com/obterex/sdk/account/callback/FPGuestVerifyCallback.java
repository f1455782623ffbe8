/*
 * Guest verification listener: success delivers FPXUserData, while failure delivers only an int
 * code.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPXUserData;

public interface FPGuestVerifyCallback {

    void onGuestSuccess(FPXUserData fpxUserData);

    void onFail(int code);
}
