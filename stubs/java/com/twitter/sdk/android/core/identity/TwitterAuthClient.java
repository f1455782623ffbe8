// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
// authorize starts the authorize screen for a result (request code 140, as the real SDK); there is no screen:
// the result the app passes to onActivityResult completes it, with the outcome SignInStandIns.nextResult gives
// (a RESULT_CANCELED result is a cancel, as when the user backs out). Without a consumer key and secret the
// request token cannot be had, and the authorization fails. A success makes a new user id, name and token.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.obterex.stub.SignInStandIns;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getAuthConfig();
    }

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /**
     * A null activity or callback goes unchecked here, where the SDK's authorize throws
     * IllegalArgumentException; the SDK also tries the installed Twitter app before the web
     * screen, which this stub never does.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress."));
            return;
        }
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.core.identity.OAuthActivity"),
                getRequestCode());
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        pending = null;
        String outcome = SignInStandIns.take();
        if (resultCode == Activity.RESULT_CANCELED || outcome.equals("cancel")) {
            callback.failure(new TwitterException("Authorize failed."));
        } else if (outcome.equals("fail") || isEmpty(authConfig.getConsumerKey())
                || isEmpty(authConfig.getConsumerSecret())) {
            callback.failure(new TwitterException("Failed to get request token"));
        } else {
            long userId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            TwitterAuthToken token = new TwitterAuthToken(userId + "-" + UUID.randomUUID().toString().replace("-", ""),
                    UUID.randomUUID().toString().replace("-", ""));
            callback.success(new Result<>(new TwitterSession(token, userId, "user_" + Long.toHexString(userId >>> 32))));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
