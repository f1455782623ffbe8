/*
 * Receives the result of a single social-login attempt, with SocialInfo on success.
 */
package com.obterex.sdk.account.social;

import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;

public interface AuthResultListener {
    void onResult(FPResult<SocialInfo> sResult);
}
