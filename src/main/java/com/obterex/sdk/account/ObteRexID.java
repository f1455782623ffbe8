/*
 * Public entry point of the account module: one lazily created instance forwards calls to a single
 * ObteRexIDInternal. init must run first, because it creates that delegate. Every other method
 * checks for the delegate; if init has not run, the method logs an error and returns without
 * calling the delegate or any callback passed in. Loading the class logs the module's version
 * details once through FunLog.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.ObteRexIDInternal;

public class ObteRexID {


    static {
        FunLog.logVersion("fp.platforms.obterex-account", "1.15.0",
                "2.15.0", "dc0e31d68406a5f8652d01df2e68fd44b0bedc39");
    }

    public static final String VERSION = "1.0.3";
    public static final String TAG = "ObteRexID";

    /**
     * Null until the first init; later init calls reuse the same delegate and pass it the new
     * FPInfo.
     */
    private ObteRexIDInternal accountInternal;

    private static ObteRexID instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ObteRexID getInstance() {
        if (instance == null) {
            instance = new ObteRexID();
        }
        return instance;
    }

    public void init(FPInfo fpInfo) {
        FunLog.d(TAG, "start init version:" + VERSION);
        if (accountInternal == null) {
            accountInternal = new ObteRexIDInternal();
        }
        // Marks the caller's own FPInfo object before handing it on, so the flag stays set on that
        // object after init returns.
        fpInfo.isFromFPXSDK = true;
        accountInternal.init(fpInfo);
    }

    public void login(final FPLoginCallback loginCallback) {
        FunLog.d(TAG, "login");
        // Without init there is nothing to forward to, and the callback is never invoked, so a
        // caller waiting on it gets no result.
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.login(loginCallback);
    }

    public void guestLogin(final FPLoginCallback loginCallback) {
        FunLog.d(TAG, "guestLogin");
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.guestLogin(loginCallback);
    }

    public void loginUI(final FPLoginCallback loginCallback) {
        FunLog.d(TAG, "login");
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.loginUI(loginCallback);
    }

    /**
     * Same guard as login; loginType and the callback go to the delegate unchanged.
     */
    public void thirdLogin(ConstantInternal.LoginType loginType, final FPLoginCallback loginCallback) {
        FunLog.d(TAG, "login");
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.thirdLogin(loginType, loginCallback);
    }

    public void setAccountDelegate(final FPXDelegate delegate) {
        FunLog.d(TAG, "setAccountDelegate");
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // If this is called before init, the delegate is dropped rather than kept for later, so it
        // must be set again after init.
        accountInternal.setAccountDelegate(delegate);
    }

    public void logout() {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.logout();
    }

    public void openUserCenter() {
        // 显示后台用户信息界面
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.openUserCenter();
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback deleteCallback) {
        //注册删除账号回调
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // Like setAccountDelegate, a registration made before init is lost.
        accountInternal.attachDeleteAccountCallback(deleteCallback);
    }

    /**
     * 这个方法用于关闭所有view，包括登陆页面和用户中心页面两个view
     */
    public void closeAllView() {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.closeAllView();
    }

    /**
     * type and verifyCallback go to the delegate unchanged; before init the callback is never
     * called.
     */
    public void upgrade(String type, FPAccountVerifyCallback verifyCallback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.upgrade(type, verifyCallback);
    }

    public void startNewGame(FPAccountVerifyCallback verifyCallback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.startNewGame(verifyCallback);
    }

    public void switchAccountByNameAuthentication(FPLoginCallback loginCallback) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.switchAccountByNameAuthentication(loginCallback);
    }

    /**
     * Forwards the account id unchanged; before init nothing happens apart from the error log.
     */
    public void deleteGuestAccount(String accountId) {
        if (accountInternal == null) {
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.deleteGuestAccount(accountId);
    }

}
