/*
 * Implements Twitter login through TwitterAuthClient as one shared instance. init posts its work
 * to the UI thread: it reads the consumer key and secret, starts the Twitter kit with verbose
 * logging and debug on, creates the auth client and registers a lifecycle callback. Because that
 * work is posted, authClient can still be null if auth runs before it, and auth then reports
 * "Twitter not initialize". A successful authorization yields user ID, user name and token, with
 * the token secret placed in socialData. An "already in progress" failure cancels and retries with
 * the same callback. logout cancels pending authorization on the UI thread.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

public class TwitterHelper implements ISocialLogin {
    private static TwitterHelper helper;
    /**
     * Key and secret are read from the config under "key" and "secret" and passed to
     * TwitterAuthConfig.
     */
    private String oauthConsumerKey;
    private String oauthConsumerSecret;
    /**
     * Null until init's UI task has run, and created only once after that.
     */
    private TwitterAuthClient authClient;

    private TwitterHelper() {

    }

    public static synchronized ISocialLogin getInstance() {
        if (helper == null) {
            helper = new TwitterHelper();
        }
        return helper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW;
    }


    @Override
    public void init(final JSONObject pathKeyJson) {
        // All setup, including Twitter.initialize and the client, runs on the UI thread.
        ThreadUtil.runOnUI(() -> {
            oauthConsumerKey = FunJson.optString(pathKeyJson, "key");
            oauthConsumerSecret = FunJson.optString(pathKeyJson, "secret");
            Twitter.initialize(new TwitterConfig.Builder(FunSdk.getAppContext())
                    .logger(new DefaultLogger(Log.VERBOSE))
                    .twitterAuthConfig(new TwitterAuthConfig(oauthConsumerKey, oauthConsumerSecret))
                    .debug(true)
                    .build());

            // The guard keeps one client across repeated init calls, so the request code checked
            // in the callback stays the same.
            if (authClient == null) {
                authClient = new TwitterAuthClient();
            }

            FunSdk.registerLifecycleCallback("TwitterAccountHelper", new FunLifecycle.LifecycleCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);

                    FunLog.i("[TwitterHelper|init] onActivityResult: requestCode:" + requestCode + "   resultCode:" + resultCode);
                    // Pass the activity result back to the auth client
                    if (requestCode != authClient.getRequestCode()) return;
                    authClient.onActivityResult(requestCode, resultCode, data);
                }
            });
        });
    }


    @Override
    public void auth(AuthResultListener listener) {
        // With no listener the call returns silently. With no client yet, the listener gets
        // E_AUTH_FAILED.
        if (authClient == null || listener == null) {
            if (listener != null) {
                listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, "Twitter not initialize"));
            }
            return;
        }

        authClient.authorize(FunSdk.getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (result.data == null) {
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, "Twitter login fail"));
                } else {
                    SocialInfo object = new SocialInfo();
                    // The numeric user ID is turned into text by string concatenation, e.g. 12345
                    // becomes "12345".
                    object.setSocialId(result.data.getUserId() + "");
                    object.setSocialName(result.data.getUserName());
                    object.setSocialToken(result.data.getAuthToken().token);
                    // SocialInfo has one token field, so the OAuth secret goes into socialData as
                    // {"token_secret": secret}.
                    JSONObject data = new JSONObject();
                    FunJson.put(data, "token_secret", result.data.getAuthToken().secret);
                    object.setSocialData(data);

                    listener.onResult(new FPResult<SocialInfo>(1, "Twitter: auth success !").setData(object));
                }
            }

            @Override
            public void failure(TwitterException exception) {
                // Matched on the exact exception message. The stuck attempt is cancelled and
                // authorize is called again with this same callback, so the original listener
                // still gets the result.
                if (exception != null && "Authorize already in progress.".equals(exception.getMessage())) {
                    authClient.cancelAuthorize();
                    authClient.authorize(FunSdk.getActivity(), this);
                } else {
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, exception.getMessage()));
                }
            }
        });

    }

    @Override
    public void logout() {
        // Only pending authorization is cancelled, and only when the client exists; the cancel is
        // posted to the UI thread.
        if(authClient != null)
        ThreadUtil.runOnUI(() -> authClient.cancelAuthorize());
    }
}
