// Stand-in for the Google Sign-In SDK, for the example and tests; not the real SDK.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent of the sign-in screen; the app starts it for a result. The stand-in has no screen: it keeps
     * the options as the pending sign-in, which GoogleSignIn.getSignedInAccountFromIntent then completes.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.sPending = options;
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Completes at once, clearing only the in-memory account; the real signOut also clears the
     * sign-in data stored on the device.
     */
    public Task<Void> signOut() {
        GoogleSignIn.sLastAccount = null;
        return Tasks.forResult(null);
    }
}
