/*
 * Callback an account verify request reports its outcome to; both methods return nothing.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

/**
 * Bind / upgrade result: the bound user, or an integer failure code.
 */
public interface FPAccountVerifyCallback {

    void onSuccess(FPUser data);

    void onFail(int errorCode);
}
