// Stand-in for the Google Sign-In SDK, for the example and tests; not the real SDK.
// The signed-in account is kept in memory until signOut. The sign-in screen started with getSignInIntent
// is not shown: whatever intent comes back to onActivityResult completes the pending sign-in, with the
// outcome SignInStandIns.nextResult gives.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.obterex.stub.SignInStandIns;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED of the real SDK. */
    private static final int SIGN_IN_FAILED = 12500;

    static GoogleSignInOptions sPending;
    static GoogleSignInAccount sLastAccount;

    private GoogleSignIn() {
    }

    /**
     * The context is ignored; the real SDK reads the account from storage on the device, so it
     * survives a restart, unlike this in-memory field.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions options = sPending;
        sPending = null;
        if (data == null || options == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        switch (SignInStandIns.take()) {
            case "cancel":
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
            case "fail":
                return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "Sign-in failed")));
            default:
                sLastAccount = new GoogleSignInAccount(options);
                return Tasks.forResult(sLastAccount);
        }
    }
}
