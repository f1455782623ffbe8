// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    /** Asks for the user's id and profile, as the real default. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);

    /**
     * Only the email and ID-token requests are kept; the real params also carry a scope list and
     * other requests.
     */
    public final boolean email;
    public final boolean idToken;

    AccountAuthParams(boolean email, boolean idToken) {
        this.email = email;
        this.idToken = idToken;
    }
}
