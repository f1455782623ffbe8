/*
 * The Google login provider. init builds sign-in options that request email, profile, id and an ID
 * token for the configured clientId, and hooks activity results. auth either reports an unexpired
 * cached account at once or launches the Google sign-in activity with RC_SIGN_IN. That result
 * comes back through the lifecycle callback into handleSignInResult. Each reported outcome passes
 * through handleCallback, which clears the in-progress flag, calls the stored listener and then
 * signs the client out.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GoogleHelper implements ISocialLogin {

    private static GoogleHelper sHelper;
    /**
     * Probes GoogleSignIn with the current activity. If the probe throws an exception, it returns
     * null, so SocialFactory skips Google.
     */
    public synchronized static GoogleHelper getInstance() {
        if (sHelper == null) {
            try {
                GoogleSignIn.getLastSignedInAccount(FunSdk.getActivity());
            } catch (Exception e) {
                FunLog.e("GoogleHelper google auth sdk not exit");
                return null;
            }
            sHelper = new GoogleHelper();
        }
        return sHelper;
    }

    /**
     * Stays null until init receives a non-empty clientId. While it is null and no cached account
     * exists, auth reports E_SIGN_IN_INIT_FAILED.
     */
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Created on demand by auth or logout from the current activity and the options.
     */
    private GoogleSignInClient mSignInClient;
    /**
     * The listener from the latest auth call; handleCallback sends every result to it.
     */
    private AuthResultListener mAuthListener;
    /**
     * Guards against a second concurrent sign-in; handleCallback clears it, as does a failed sign-in launch.
     */
    private final AtomicBoolean mIsGoogleLoginProcess = new AtomicBoolean(false);

    private GoogleHelper() {}

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE;
    }

    @Override
    public void init(JSONObject socialConfig) {
        // An empty or absent clientId leaves the helper uninitialized. Options and the lifecycle
        // hook are built only once, so a later init, with options already set, falls into the else
        // branch and changes nothing.
        String serverClientId = FunJson.optString(socialConfig, "clientId");
        if (TextUtils.isEmpty(serverClientId)) {
            FunLog.e("[FPGoogleHelper] serverClientId is empty");
            return;
        }
        FunLog.i("[FPGoogleHelper] serverClientId:[{0}]" , serverClientId);
        if (mGoogleSignInOptions == null && !TextUtils.isEmpty(serverClientId)) {
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(serverClientId)
                .build();
            registerLifecycleCallback();
            FunLog.i("[FPGoogleHelper|init] Google signIn init success");
        } else {
            FunLog.e("[FPGoogleHelper|init] Google signIn init failed: googleClientId is empty");
        }
    }

    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FPAccountGoogle", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                FunLog.i("[FPGoogleHelper|init] onActivityResult: " +
                        "requestCode:" + requestCode +
                        "   resultCode:" + resultCode);
                switch (requestCode) {
                    case ConstantInternal.Code.RC_SIGN_IN:
                        // RC_SIGN_IN matches the request code used in auth; result code 0 is treated as
                        // user cancel.
                        if (resultCode == 0) {
                            FPResult<SocialInfo> sResult = new FPResult<>(ConstantInternal.Code.E_USER_CANCEL_AUTH, "Google: user cancel");
                            handleCallback(sResult);
                        } else {
                            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void auth(AuthResultListener listener) {
        // The listener is stored before the in-progress check. A call rejected as busy therefore
        // still redirects the pending result to its own listener, and it gets no separate result.
        this.mAuthListener = listener;
        if (mIsGoogleLoginProcess.get()) {
            FunLog.i("[FPGoogleHelper|auth] Google login in is processing, please try again later");
            return;
        }
        mIsGoogleLoginProcess.set(true);
        // A cached account triggers a sign-out first. If that account is unexpired, its data is
        // read from the object already held and reported as success without showing the sign-in
        // screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FunSdk.getActivity());
        if (account != null) {
            logout();
        }
        if (account != null && !account.isExpired()) {
            parseGoogleAuthResult(account);
        } else if (mGoogleSignInOptions != null) {
            try {
                mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions);
                Intent signInIntent = mSignInClient.getSignInIntent();
                FunSdk.getActivity().startActivityForResult(signInIntent, ConstantInternal.Code.RC_SIGN_IN);
            } catch (RuntimeException e) {
                mIsGoogleLoginProcess.set(false);
                throw e;
            }
        } else {
            FunLog.w("[FPGoogleHelper|auth] Login by google failed:init failed");
            FPResult<SocialInfo> sResult = new FPResult<>(ConstantInternal.Code.E_SIGN_IN_INIT_FAILED, "Google SignIn init failed");
            handleCallback(sResult);
        }
    }

    @Override
    public void logout() {
        try {
            if (mSignInClient == null) {
                mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions);
            }
            mSignInClient.signOut();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void parseGoogleAuthResult(GoogleSignInAccount account) {
        // Success uses code 1, and the token is the ID token requested with the server clientId in
        // init.
        FPResult<SocialInfo> sResult = new FPResult<>(1, "Google: auth success !");
        SocialInfo info = new SocialInfo();
        info.setSocialId(account.getId());
        info.setSocialName(account.getDisplayName());
        info.setSocialEmail(account.getEmail());
        info.setSocialToken(account.getIdToken());
        handleCallback(sResult.setData(info));
    }

    /**
     * A null task yields E_NOT_OBTAIN_AUTH_RESULT. When getResult throws ApiException, status 16
     * maps to E_SIGN_IN_CANCEL and any other status to E_SIGN_IN_RESULT_EXCEPTION. Other exception
     * types are not caught here.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask != null) {
                GoogleSignInAccount account =
                    completedTask.getResult(ApiException.class);
                parseGoogleAuthResult(account);
            }  else {
                FPResult<SocialInfo> sResult = new FPResult<>(ConstantInternal.Code.E_NOT_OBTAIN_AUTH_RESULT, "Google: Authorization result not obtained");
                handleCallback(sResult);
            }
        } catch (ApiException e) {
            int errCode = e.getStatusCode();
            FunLog.w("[FPGoogleHelper|handleSignInResult] Google SignIn failed, error code = {0}" ,e.getStatusCode(), e);
            FPResult<SocialInfo> sResult;
            if (errCode == 16) {
                sResult = new FPResult<>(ConstantInternal.Code.E_SIGN_IN_CANCEL, "Google: ApiException Google Sign in cancel.");
            } else {
                sResult = new FPResult<>(ConstantInternal.Code.E_SIGN_IN_RESULT_EXCEPTION, "Google Sign in Exception");
            }
            handleCallback(sResult);
        }
    }

    /**
     * The busy flag is cleared before the listener runs, so a listener that retries auth is not
     * rejected as busy. Every delivered result is followed by a sign-out.
     */
    private void handleCallback(FPResult<SocialInfo> sResult) {
        mIsGoogleLoginProcess.set(false);
        mAuthListener.onResult(sResult);
        logout();
    }
}
