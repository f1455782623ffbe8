/*
 * Implements LINE login as one shared instance that registers itself with its own LoginHandler, so
 * login results come back through onLoginSuccess and onLoginFailure. init reads the channel ID and
 * registers a lifecycle callback that passes every activity result to a LoginDelegateImpl tied to
 * that handler. auth keeps the listener and starts a login asking only for the PROFILE scope.
 * Results become an FPResult: code 1 with name, user ID and access token; E_USER_CANCEL_AUTH when
 * the user cancels; E_AUTH_FAILED otherwise. logout does nothing.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LoginListener;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.internal.LoginDelegateImpl;
import com.linecorp.linesdk.internal.LoginHandler;

import java.util.Collections;

import org.json.JSONObject;

public class LineHelper implements ISocialLogin , LoginListener {

    private static LineHelper helper;
    /**
     * The one handler is used in three places: the constructor subscribes to it, the delegate in
     * init feeds it, and auth starts logins on it.
     */
    private final LoginHandler loginHandler = new LoginHandler();
    /**
     * Stays unset until init runs, and auth passes it to performLogin as it is.
     */
    private String channelId;

    private LineHelper() {
        loginHandler.addLoginListener(this);
    }

    public static synchronized ISocialLogin getInstance() {
        if (helper == null) {
            helper = new LineHelper();
        }
        return helper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_LINE;
    }

    @Override
    public void init(JSONObject pathKeyjson) {
        this.channelId = FunJson.optString(pathKeyjson, "channelID");

        // A new delegate is made on each init and captured by the callback below. It is the link
        // between activity results and loginHandler.
        final LoginDelegateImpl loginDelegate = new LoginDelegateImpl();
        loginDelegate.setLoginHandler(loginHandler);

        FunSdk.registerLifecycleCallback("LinerAccountHelper", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                FunLog.i("[LinerHelper|init] onActivityResult: requestCode:" + requestCode + "   resultCode:" + resultCode);
                // Every request code is forwarded without filtering; the LINE delegate decides
                // which results are its own.
                loginDelegate.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    private AuthResultListener listener;
    @Override
    public void auth(AuthResultListener listener) {
        this.listener = listener;
        loginHandler.performLogin(FunSdk.getActivity(), true,
                channelId,
                new LineAuthenticationParams.Builder().scopes(Collections.singletonList(Scope.PROFILE)).build());
    }


    @Override
    public void onLoginSuccess(LineLoginResult lineLoginResult) {
        // No auth call has happened yet, so there is nobody to tell.
        if (listener == null) return;

        // Success needs a successful result with both a profile and a credential. If either is
        // missing, control falls through to the generic E_AUTH_FAILED below.
        if (lineLoginResult.isSuccess()) {
            LineProfile profile = lineLoginResult.getLineProfile();
            LineCredential login = lineLoginResult.getLineCredential();
            if (profile != null && login != null) {

                SocialInfo object = new SocialInfo();
                object.setSocialName(profile.getDisplayName());
                object.setSocialId(profile.getUserId());
                // The social token is the LINE access token string.
                object.setSocialToken(login.getAccessToken().getTokenString());
                FPResult<SocialInfo> response = new FPResult<SocialInfo>(1, "");
                response.setData(object);
                listener.onResult(response);
                return;
            }
        }

        listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED,"LINE Login err"));
    }

    @Override
    public void onLoginFailure(LineLoginResult lineLoginResult) {
        if (listener != null) {
            // A null result can't be checked for cancel, so it is reported as a plain failure with
            // a fixed message.
            if (lineLoginResult != null && lineLoginResult.getResponseCode() == LineApiResponseCode.CANCEL) {
                listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_USER_CANCEL_AUTH,"LINE Login Canceled by user."));
            } else {
                // For a non-null result, the message is the LINE error data's string form.
                listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED,lineLoginResult == null ? "LINE Login failed" : lineLoginResult.getErrorData().toString()));
            }
        }
        // The error is logged whether or not a listener exists.
        if (lineLoginResult != null) {
            FunLog.w("Line login msg:" + lineLoginResult.getErrorData().getMessage());
        }
    }

    @Override
    public void logout() {

    }

}
