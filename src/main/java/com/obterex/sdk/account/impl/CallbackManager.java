/*
 * A single shared instance holds the listeners registered by the host app and the bind flows, and
 * forwards events to them. Each attach replaces the previous listener of that kind. Every call
 * method does nothing while its listener is null. The social bind outcome is first stored by
 * setSocialBindSuccess or setSocialBindFail and delivered later by callSocialBind, so a setter has
 * to run first for the listener to get the current result.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPGuestVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.callback.FPXCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;

public class CallbackManager {

    private static CallbackManager instance;
    private FPAccountDeleteCallback fpAccountDeleteCallback;
    private FPAccountVerifyCallback fpAccountBindCallback;
    private FPAccountVerifyCallback fpAccountSocialBindCallback;
    private FPAccountVerifyCallback fpAccountVerifyCallback;
    private FPAccountVerifyCallback fpAccountLoginCallback;
    private FPGuestVerifyCallback fpGuestVerifyCallback;
    private FPLoginCallback fpLoginCallback;
    private FPXCallback fpxCallback;
    /**
     * Together with socialBindCode, this holds the last recorded social bind outcome. The defaults
     * make callSocialBind report onFail(-1) before any outcome is recorded.
     */
    private boolean isSocialBindSuccess = false;
    private int socialBindCode = -1;
    private FPXDelegate fpxDelegate;

    public static CallbackManager getInstance() {
        if(instance == null){
            instance = new CallbackManager();
        }
        return instance;
    }

    public void attachFPXCallback(FPXCallback callback) {
        this.fpxCallback = callback;
    }


    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        this.fpAccountDeleteCallback = callback;
    }

    public void attachLoginCallback(FPLoginCallback callback) {
        this.fpLoginCallback = callback;
    }

    public void attachBindCallback(FPAccountVerifyCallback callback) {
        this.fpAccountBindCallback = callback;
    }

    /**
     * Clears only the bind listener. The social bind and other listeners stay attached.
     */
    public void removeBindCallback() {
        fpAccountBindCallback = null;
    }

    public void attachSocialBindCallback(FPAccountVerifyCallback callback) {
        this.fpAccountSocialBindCallback = callback;
    }

    public void attachFPXDelegate(FPXDelegate delegate) {
        fpxDelegate = delegate;
    }

    public FPXDelegate getFpxDelegate() {
        return fpxDelegate;
    }

    public FPXCallback getFPXCallback() {
        return fpxCallback;
    }

    public FPAccountDeleteCallback getDeleteAccount() {
        return fpAccountDeleteCallback;
    }

    public void callLoginSuccess(FPUser user) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onSuccess(user);
        }
    }

    public void callGuestLoginSuccess(FPXUserData fpxUserData) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onGuestSuccess(fpxUserData);
        }
    }

    /**
     * Passes true as the first onFail argument to mark a guest login failure, where callLoginFail
     * passes false.
     */
    public void callGuestLoginFail(int code) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onFail(true, code);
        }
    }

    public void callLoginFail(int code) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onFail(false, code);
        }
    }

    public void callLogout() {
        if (fpLoginCallback != null) {
            fpLoginCallback.onLogout();
        }
    }

    public void callLoginCancel() {
        if (fpLoginCallback != null) {
            // CODE_FP_LOG_CANCEL is the fixed code that marks a user cancel, as opposed to a real login
            // failure.
            fpLoginCallback.onFail(false, FunApiCode.CODE_FP_LOG_CANCEL);
        }
    }

    /**
     * Leaves socialBindCode as it was. A later success still keeps the code from an earlier
     * failure, though callSocialBind ignores it on success.
     */
    public void setSocialBindSuccess() {
        isSocialBindSuccess = true;
    }

    public void setSocialBindFail(int code) {
        isSocialBindSuccess = false;
        socialBindCode = code;
    }

    /**
     * The stored outcome is not reset after delivery, so every later call repeats it. For example,
     * after setSocialBindFail(7), each call gives onFail(7) until a new outcome is set.
     */
    public void callSocialBind() {
        if (isSocialBindSuccess) {
            if (fpAccountSocialBindCallback != null) {
                // Success hands over AccountManager's current user, not the user returned by the
                // bind request.
                fpAccountSocialBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountSocialBindCallback != null) {
                fpAccountSocialBindCallback.onFail(socialBindCode);
            }
        }
    }

    /**
     * Like callSocialBind, it reports the current user from AccountManager rather than a value
     * passed in.
     */
    public void callBindSuccess() {
        if (fpAccountBindCallback != null) {
            fpAccountBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
        }
    }

    public void callBindFail(int code) {
        if (fpAccountBindCallback != null) {
            fpAccountBindCallback.onFail(code);
        }
    }

    public void callDeleteAccount() {
        if (fpAccountDeleteCallback != null) {
            fpAccountDeleteCallback.onClick();
        }
    }
}
