// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
package com.huawei.hms.support.account.request;

/**
 * Builds params that can ask only for an email and an ID token; the real helper's setAccessToken,
 * setAuthorizationCode and setScopeList are absent.
 */
public class AccountAuthParamsHelper {
    private boolean email;
    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        email = params.email;
        idToken = params.idToken;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, idToken);
    }
}
