/*
 * Links the signed-in account to other login methods or removes such links. Phone and email open
 * bind views, and social platforms go through platform auth and then a server bind. A guest
 * account instead logs in through the platform and is then joined to an FPX account. Already-bound
 * platforms are unbound after the user confirms. Results reach callers directly or through
 * listeners stored in CallbackManager. socialOnlyBindWithType stores its listener there, and
 * socialBind fires it through callSocialBind once the outcome is recorded. The build area from
 * ConfigManager selects the accountSdk string sent to FPXAPI.accountBind.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPThirdLoginCallback;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.FP2ButtonDialog;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

import org.json.JSONObject;

public class BindAccountManager {

    /**
     * Created lazily on the first getInstance call, with no locking around the null check.
     */
    private static BindAccountManager instance ;


    public static BindAccountManager getInstance() {
        if(instance == null){
            instance = new BindAccountManager();
        }
        return instance;
    }

    public void bindFPXAccount(final FPUser fpUser, final ApiCallback<FPXUserData> callback) {
        // Defaults to the CN value. It switches to the global value only when build info exists
        // and its area is GLOBAL, so missing build info keeps the CN value.
        String accountSdk = "fp_account_cn";
        if (ConfigManager.getInstance().getBuildInfo() != null
                && ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.GLOBAL) {
            accountSdk = "fp_account";
        }
        // Sends the user's fpUid as a string and an empty JSON object as channel data.
        FPXAPI.accountBind(fpUser.sessionKey, String.valueOf(fpUser.fpUid), accountSdk, new JSONObject(), new ApiCallback<FPXUserData>() {
            @Override
            public void onResult(final FPResult<FPXUserData> result) {

                // The BI event needs the FPX account id, so it is sent only when the response
                // carries data.
                if (result.data != null) {
                    BIUtils.bindFPX(String.valueOf(fpUser.fpUid), result.data.accountId);
                }

                // The caller's callback runs before the FPX delegate is updated. The delegate gets
                // the user data only when a delegate is attached and data is present.
                callback.onResult(result);
                if (CallbackManager.getInstance().getFpxDelegate() != null && result.data != null) {
                    CallbackManager.getInstance().getFpxDelegate().upUserData(result.data);
                }
            }
        });
    }


    /**
     * Stores the callback as the bind listener in CallbackManager before dispatching, so
     * callBindSuccess and callBindFail can reach it. That matters on the phone and email paths,
     * which do not pass it on to the views they open. A null type fails at once with -1.
     */
    public void upgrade(ConstantInternal.LoginType loginType, final FPAccountVerifyCallback callback) {


        CallbackManager.getInstance().attachBindCallback(callback);
        if (loginType == null) {
            callback.onFail(-1);
        } else if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            bindPhone(callback);
        } else if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            bindEmail(callback);
        } else {
            // Every type other than phone or email goes to the social bind flow. Its failure is
            // passed on to the caller's callback.
            bindThird(loginType, new FPThirdLoginCallback() {
                @Override
                public void onSuccess(FPUser user) {
                    callback.onSuccess(user);
                }

                @Override
                public void onSecCheck(int secCode, final FPUser fpUser) {
                    // Only USER_HAS_EXIST opens the confirmation page. Any other security code
                    // ends here without a dialog or a callback.
                    if (secCode == Constant.ErrorCode.USER_HAS_EXIST) {

                        FPPageConfig config = new FPPageConfig.Builder()
                                .setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_switch"))
                                .setWholePageColor("#88000000")
                                .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                .build();

                        final SecConfirmationView secConfirmationView = new SecConfirmationView(FunSdk.getAppContext(), config);
                        secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                            @Override
                            public void onCancel() {
                                // Keeps the current account. The found social account is only
                                // saved to bind login history before the page closes.
                                AccountManager.saveBindLoginHistory(fpUser);
                                secConfirmationView.closeCurrentView();
                            }

                            @Override
                            public void onNext() {
                                // Switching accounts happens in this order. Listeners are told of
                                // the logout first, and then the last login type is stored. The
                                // found user becomes the active login and guest status is cleared.
                                // Finally every view tagged "fp-user-center" is closed.
                                CallbackManager.getInstance().callLogout();
                                FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);
                                AccountManager.getInstance().loginSuccess(null, fpUser);
                                AccountManager.getInstance().setGuestStatus(false);

                                FunViewManager.closeAllView("fp-user-center");
                            }
                        });
                        FunViewManager.showView(secConfirmationView);
                    }
                }

                @Override
                public void onFail(int failCode) {
                    callback.onFail(failCode);
                }

            });
        }
    }

    /**
     * Picks one of three paths from the current user, which must exist because getFpUser() is
     * dereferenced. A guest logs in through the platform and is joined to FPX. A non-guest without
     * this platform bound does a direct bind. A non-guest who already has it bound is offered an
     * unbind.
     */
    public void bindThird(ConstantInternal.LoginType type, final FPThirdLoginCallback callback) {
        // Regular account only supports binding/unbinding not switching
        if (AccountManager.getInstance().getFpUser().loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            // The bind attempt is traced as "success" with code 0 before any outcome is known.
            // Failures are traced separately in bindCallback.
            FPTraceRisk.getInstance().bind("success", type.title, 0, "");
            AccountManager.getInstance().socialLoginWithType(type, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(final FPUser fpUser) {
                    // Bind FPx account
                    bindFPXAccount(fpUser, new ApiCallback<FPXUserData>() {
                        @Override
                        public void onResult(FPResult<FPXUserData> result) {
                            // On FPX success the bind is recorded and the guest prompt flag is
                            // turned off. The last login type is also set before BI events and the
                            // guest history are handled.
                            if (result.code == FunApiCode.FPX_CODE_SUCCESS) {
                                AccountManager.getInstance().bindActionSuccess(fpUser, false, type.title);
                                FunSPref.putBool(FunSdk.getActivity(), "isShowGuest", false);
                                FunSPref.putInt(FunSdk.getActivity(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);

                                BIUtils.bindFPX(String.valueOf(fpUser.fpUid), result.data.accountId);
                                BIUtils.guestBind(String.valueOf(fpUser.fpUid), result.data.accountId, fpUser.loginType.title, true, "");
                                AccountManager.getInstance().deleteHistoryGuest();
                                callback.onSuccess(fpUser);
                            } else {
                                // USER_HAS_EXIST goes to onSecCheck, which lets the user switch to
                                // the existing account. The early return skips the guest-bind
                                // failure report below.
                                if (result.code == Constant.ErrorCode.USER_HAS_EXIST) {
                                    callback.onSecCheck(result.code, fpUser);
                                    return;
                                }
                                // Other failure codes only show the server message as a toast.
                                FPToast.show(result.msg, false);
                            }
                            // Wrapped in a try, so an exception from this report, for example from
                            // a null result.data, only prints a stack trace.
                            try {
                                BIUtils.guestBind(String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                        result.data.accountId, fpUser.loginType.title, false, String.valueOf(result.code));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFail(int code) {
                    FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                    callback.onFail(code);
                }
            });
        } else if (AccountManager.getInstance().getFpUser().getBindInfo(type) == null) {

            // The direct bind registers the callback below as the social bind listener. Its
            // success also reaches bindActionSuccess before the caller is told.
            FPTraceRisk.getInstance().bind("success", type.title, 0, "");

            // This branch reports failure to tracking and to the callback through onFail.
            getInstance().socialOnlyBindWithType(type, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    AccountManager.getInstance().bindActionSuccess(fpUser, false, type.title);
                    callback.onSuccess(fpUser);
                }

                @Override
                public void onFail(int code) {
                    FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                    callback.onFail(code);
                }
            });
        } else {
            FPTraceRisk.getInstance().unbind("success", type.title, 0, "");
            // Ask the user to confirm unbinding
            FP2ButtonDialog.showView(String.format(FunResUtil.getString("fp_account_ui__social_bind_cancel_type"), type.title), () -> {
                FPAccountAPI.socialUnBind(type, new ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> result) {
                        // Code 0 means the unbind succeeded. This branch reports its outcome only
                        // to tracking, account state and a toast, not to the caller's callback.
                        if (result.code == 0) {

                            FPTraceRisk.getInstance().unbindCallback("success", type.title, 0, "");

                            // Also log out of the social platform
                            AccountManager.getInstance().unBindActionSuccess(result.data);
                            // Runs after the account state is updated, and signs the user out of
                            // the social platform's own session too.
                            SocialFactory.logout(type);
                        } else {
                            FPTraceRisk.getInstance().unbindCallback("fail", type.title, result.code, result.msg);
                            FPToast.show(result.msg, false);
                        }
                    }
                });
            });
        }

    }

    /**
     * If email is not yet bound, it logs the click, traces the attempt and opens the bind view
     * with argument 1, without calling the callback here. If email is already bound, it reports
     * success at once with a new empty FPUser, not the current user.
     */
    private void bindEmail(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) == null) {
            BIUtils.clickAccountManager(uid, "bind_mail");

            FPTraceRisk.getInstance().bind("success", "Email", 0, "");
            // choose to bind mailbox
            UIManager.getInstance().showBindEmailView(1);
        } else {
            callback.onSuccess(new FPUser());
        }
    }

    /**
     * Same flow as bindEmail for the phone number, traced under "Mobile".
     */
    private void bindPhone(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) == null) {
            BIUtils.clickAccountManager(uid, "bind_phone");

            FPTraceRisk.getInstance().bind("success", "Mobile", 0, "");


            // choose to bind phone number
            UIManager.getInstance().showBindPhoneView(1);
        } else {
            callback.onSuccess(new FPUser());
        }
    }

    /**
     * Directly bind to a Social account without switching accounts
     */
    public void socialOnlyBindWithType(final ConstantInternal.LoginType type, final FPAccountVerifyCallback callback) {
        // The listener is stored before the fast-click check. A click rejected as fast still
        // replaces the stored listener, but returns without calling anything.
        CallbackManager.getInstance().attachSocialBindCallback(callback);
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        if (SocialFactory.support(type)) {
            SocialFactory.auth(type, result -> {
                FunLog.d("[AccountInternal|socialOnlyBindWithType]" + type + "==result==" + result);
                // SocialFactory auth marks success with code 1, while the server APIs in this
                // class use 0. Here result.data must be a SocialInfo for the cast.
                if (result.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                    socialBind(type, (SocialInfo) result.data);
                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                    FPToast.show(SocialFactory.getFailedMsg(type), false);
                    // An auth failure calls the given callback directly instead of going through
                    // CallbackManager.
                    callback.onFail(result.code);
                }
            });
        } else {
            // Unsupported platform
            FunLog.d("[AccountInternal|socialOnlyBindWithType] not support social type: " + type);
            // No auth takes place, so callSocialBind reports whatever outcome is still stored.
            // With no earlier bind that is onFail(-1).
            CallbackManager.getInstance().callSocialBind();
        }
    }

    /**
     * Login with social account
     */
    private void socialLogin(final ConstantInternal.LoginType type, final SocialInfo info) {
        FPAccountAPI.socialLogin(type, info, new ApiCallback<FPUser>() {
            @Override
            public void onResult(FPResult<FPUser> result) {
                // Code 0 acts only while guest status is set. The user is then marked logged in
                // and listeners are told before the BI result is sent.
                if (result.code == 0) {
                    if (AccountManager.getInstance().getGuestStatus()) {
                        AccountManager.getInstance().loginSuccess(null, result.data);
                        CallbackManager.getInstance().callLoginSuccess(result.data);
                        BIUtils.thirdBindResult(String.valueOf(result.data.fpUid), result.data.loginType.title, true);
                    }
                } else if (result.code == 110011) {
                    // Code 110011 opens the captcha view. After it, the same login is retried with
                    // the same type and social info.
                    SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> socialLogin(type, info));
                } else {
                    CallbackManager.getInstance().callLoginFail(result.code);
                    FPToast.show(result.msg, false);

                    // The BI failure event uses the user's uid and login type when the response
                    // has FPX data. Otherwise it sends uid "0" with the server message in place of
                    // the type title.
                    if (result.data != null && result.data.fpxUserData != null) {
                        BIUtils.thirdBindResult(String.valueOf(result.data.fpUid), result.data.loginType.title, false);
                    } else {
                        BIUtils.thirdBindResult("0", result.msg, false);
                    }
                }
            }
        });
    }


    /**
     * Bind to a social account
     */
    public void socialBind(final ConstantInternal.LoginType type, SocialInfo info) {
        FPAccountAPI.socialBind(type, info, new ApiCallback<FPUser>() {
            @Override
            public void onResult(FPResult<FPUser> result) {
                FunLog.d("[AccountInternal|socialOnlyBindWithType111]" + type + "==result==" + result);
                // The outcome must be stored in CallbackManager before callSocialBind, which reads
                // it to pick onSuccess or onFail.
                if (result.code == 0) {
                    AccountManager.getInstance().bindActionSuccess(result.data, false, type.title);
                    CallbackManager.getInstance().setSocialBindSuccess();
                } else {
                    CallbackManager.getInstance().setSocialBindFail(result.code);
                    FPToast.show(result.msg, false);
                }
                CallbackManager.getInstance().callSocialBind();
            }
        });
    }

    /**
     * Uses the same area rule as bindFPXAccount, but with the caller's uid and channel data. It
     * forwards the result unchanged, with no BI event or delegate update.
     */
    public void accountBind(final String sessionKey, final String bindChannelUid, final JSONObject channelData, final ApiCallback<FPXUserData> callback) {
        String accountSdk = "fp_account_cn";
        if (ConfigManager.getInstance().getBuildInfo() != null
                && ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.GLOBAL) {
            accountSdk = "fp_account";
        }
        FPXAPI.accountBind(sessionKey, bindChannelUid, accountSdk, channelData, new ApiCallback<FPXUserData>() {
            @Override
            public void onResult(final FPResult<FPXUserData> result) {
                callback.onResult(result);
            }
        });
    }
}
