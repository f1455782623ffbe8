// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
// logInWithReadPermissions starts the login screen for a result (request code 0xface, as the real SDK);
// there is no screen: the result the app forwards to its CallbackManager completes the login, with the
// outcome SignInStandIns.nextResult gives (a RESULT_CANCELED result is a cancel, as when the user backs out).
// A login makes a new user id and token carrying the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.obterex.stub.SignInStandIns;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE_LOGIN = 0xface;
    private static LoginManager sInstance;

    private Set<String> pendingPermissions;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Only the current token is cleared here; the real logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, (resultCode, data) -> finishLogin(resultCode, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new LinkedHashSet<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.FacebookActivity"), REQUEST_CODE_LOGIN);
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        Set<String> permissions = pendingPermissions;
        pendingPermissions = null;
        if (permissions == null) {
            return false;
        }
        String outcome = SignInStandIns.take();
        if (resultCode == Activity.RESULT_CANCELED || outcome.equals("cancel")) {
            callback.onCancel();
        } else if (outcome.equals("fail")) {
            callback.onError(new FacebookException("Login failed"));
        } else {
            String userId = UUID.randomUUID().toString().replace("-", "");
            // Every permission asked for is granted here, where the real login can deny some and
            // reports the denied ones.
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
