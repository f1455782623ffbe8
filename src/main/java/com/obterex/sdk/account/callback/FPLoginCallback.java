/*
 * Login listener covering account and guest logins, failure and logout; the failure cancel flag is
 * a boxed Boolean, so it can hold null.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;

public interface FPLoginCallback {
    void onSuccess(FPUser user);                    // 登录成功回调

    void onFail(Boolean isCancelLoin, int code);    // 登录失败回调

    void onLogout();                                // 账户登出callback

    void onGuestSuccess(FPXUserData fpxUserData);   //游客登录成功回调
}
