/*
 * The Facebook login provider. auth signs out any valid session, starts a read-permission login
 * for public_profile and email, and on success queries the Graph me endpoint for name and email.
 * It then reports a SocialInfo holding the user id and token. Activity results reach the Facebook
 * SDK through a lifecycle callback that init registers, which forwards them into the
 * CallbackManager that auth creates, so init must run before auth for the login result to arrive.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookHelper implements ISocialLogin {

    private static FacebookHelper sHelper;

    /**
     * Probes the Facebook LoginManager first. If the probe throws an exception, it returns null
     * and keeps no instance, which makes SocialFactory skip Facebook.
     */
    public synchronized static FacebookHelper getInstance() {
        if (sHelper == null) {
            try {
                LoginManager.getInstance();
            } catch (Exception e) {
                FunLog.e("FacebookHelper Facebook sdk not exit");
                return null;
            }
            sHelper = new FacebookHelper();
        }
        return sHelper;
    }

    /**
     * Each auth call creates a new one. It stays null until the first auth, so until then logout
     * does nothing and activity results are dropped.
     */
    private CallbackManager mCallbackManager;

    private FacebookHelper() {FunLog.i("********** FacebookHelper **********");}

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK;
    }

    @Override
    public void init(JSONObject socialConfig) {
        // Does not read the JSON config; it only hooks activity results.
        registerLifecycleCallback();
    }

    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FPAccountFacebook", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                FunLog.i("[FacebookHelper] onActivityResult");
                if (mCallbackManager == null) {
                    return;
                }
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void auth(AuthResultListener listener) {
        this.mCallbackManager = CallbackManager.Factory.create();
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            boolean isLogged = accessToken != null && !accessToken.isExpired();
            if (isLogged) {
                LoginManager.getInstance().logOut();
            }
            // The callback is registered before the login is launched, so the result forwarded
            // from onActivityResult has a receiver.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        // The listener is called from the completion of the Graph request, not
                        // from onSuccess itself. Name and email come from the response JSON
                        // through optString, id and token come from the access token, and success
                        // uses code 1.
                        GraphRequest request = GraphRequest.newMeRequest(token, (obj, response) -> {
                            FunLog.i("********* facebook auth success *********");
                            SocialInfo info = new SocialInfo();
                            info.setSocialId(token.getUserId());
                            info.setSocialToken(token.getToken());
                            info.setSocialName(FunJson.optString(obj, "name"));
                            info.setSocialEmail(FunJson.optString(obj, "email"));
                            listener.onResult(new FPResult<SocialInfo>(1, "ok").setData(info));
                        });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        FunLog.i("********* facebook auth cancel *********");
                        listener.onResult(new FPResult<>(ConstantInternal.Code.E_USER_CANCEL_AUTH, "Facebook authorize canceled"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        FunLog.e("********* facebook auth error *********", error);
                        listener.onResult(new FPResult<>(ConstantInternal.Code.E_AUTH_FAILED, "Facebook authorize failed: " + error.getLocalizedMessage()));
                    }
                });

            // Any throwable while setting up or launching the login is reported as E_AUTH_FAILED
            // with its message.
            LoginManager.getInstance().logInWithReadPermissions(FunSdk.getActivity(), Arrays.asList("public_profile", "email"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            listener.onResult(new FPResult<>(ConstantInternal.Code.E_AUTH_FAILED, "Facebook authorize failed: " + throwable.getLocalizedMessage()));
        }
    }

    @Override
    public void logout() {
        if (mCallbackManager == null) {
            return;
        }
        LoginManager.getInstance().logOut();
    }
}
