// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
// performLogin starts the LINE login screen for a result (request code 1, as the real SDK); there is no screen:
// the result the app passes on (through LoginDelegateImpl) completes it, with the outcome
// SignInStandIns.nextResult gives (a RESULT_CANCELED result is a cancel, as when the user backs out).
// A success makes a new user id and access token; the profile is there only when the PROFILE scope was asked.
package com.linecorp.linesdk.internal;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LoginListener;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.obterex.stub.SignInStandIns;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginHandler {
    private static final int REQUEST_CODE_LOGIN = 1;

    private final List<LoginListener> loginListeners = new ArrayList<>();
    private LineAuthenticationParams pending;

    public void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public void performLogin(Activity activity, boolean onlyWebLogin, String channelId,
                             LineAuthenticationParams params) {
        // onlyWebLogin is never read, so the outcome is the same either way; the real handler
        // opens only the browser login when it is true.
        pending = params;
        activity.startActivityForResult(new Intent("com.linecorp.linesdk.auth.internal.LineAuthenticationActivity")
                .putExtra("channelId", channelId), REQUEST_CODE_LOGIN);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LineAuthenticationParams params = pending;
        if (requestCode != REQUEST_CODE_LOGIN || params == null) {
            return false;
        }
        pending = null;
        String outcome = SignInStandIns.take();
        LineLoginResult result;
        if (resultCode == Activity.RESULT_CANCELED || outcome.equals("cancel")) {
            result = new LineLoginResult(LineApiResponseCode.CANCEL, null, null, LineApiError.DEFAULT);
        } else if (outcome.equals("fail")) {
            result = new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null, new LineApiError("Login failed"));
        } else {
            String userId = "U" + UUID.randomUUID().toString().replace("-", "");
            LineProfile profile = params.getScopes().contains(Scope.PROFILE)
                    ? new LineProfile(userId, "LINE User " + userId.substring(1, 9)) : null;
            LineCredential credential = new LineCredential(new LineAccessToken(UUID.randomUUID().toString()));
            result = new LineLoginResult(LineApiResponseCode.SUCCESS, profile, credential, LineApiError.DEFAULT);
        }
        for (LoginListener listener : loginListeners) {
            if (result.isSuccess()) {
                listener.onLoginSuccess(result);
            } else {
                listener.onLoginFailure(result);
            }
        }
        return true;
    }
}
