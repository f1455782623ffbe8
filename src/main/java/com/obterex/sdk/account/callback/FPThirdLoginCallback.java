/*
 * Third-party login listener; besides success and failure, onSecCheck passes a code together with
 * the user.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPThirdLoginCallback {
    void onSuccess(FPUser user);

    void onSecCheck(int code, FPUser user);

    void onFail(int code);
}
