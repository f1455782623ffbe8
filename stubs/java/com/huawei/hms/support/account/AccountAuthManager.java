// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
// The signed-in account is kept in memory until signOut. silentSignIn gives it back, or fails with 2002
// (authorization required) when there is none. The sign-in screen of getSignInIntent is not shown: the
// intent that comes back to onActivityResult completes the pending sign-in, in parseAuthResultFromIntent,
// with the outcome SignInStandIns.nextResult gives (cancel: 2012, fail: 2005).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.obterex.stub.SignInStandIns;

public final class AccountAuthManager {
    private static AuthAccount sSignedIn;
    private static AccountAuthParams sPending;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                AuthAccount account = sSignedIn;
                return account != null ? new Task<>(account, null)
                        : new Task<>(null, new ApiException(2002, "authorization required"));
            }

            @Override
            public Intent getSignInIntent() {
                sPending = params;
                return new Intent("com.huawei.hms.account.signIn");
            }

            @Override
            public Task<Void> signOut() {
                sSignedIn = null;
                return new Task<>(null, null);
            }
        };
    }

    /**
     * The pending params are cleared before anything else, so a second call for the same result
     * fails with 2005; the real SDK reads the outcome from the intent's own extras, so it would
     * give the same result again.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AccountAuthParams params = sPending;
        sPending = null;
        if (data == null || params == null) {
            return new Task<>(null, new ApiException(2005, "no sign-in result"));
        }
        switch (SignInStandIns.take()) {
            case "cancel":
                return new Task<>(null, new ApiException(2012, "sign-in cancelled by the user"));
            case "fail":
                return new Task<>(null, new ApiException(2005, "sign-in failed"));
            default:
                sSignedIn = new AuthAccount(params);
                return new Task<>(sSignedIn, null);
        }
    }
}
