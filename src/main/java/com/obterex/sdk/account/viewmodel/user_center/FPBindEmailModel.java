/*
 * Drives the bind-email page in three modes: 1 binds an email, 2 verifies the bound email before a
 * change, and 3 binds the new email after that check. Taps on "get code" and "next" are routed by
 * the view's session type and the guest flag to sendCode or to one of four server calls. A guest
 * in mode 1 instead logs in with the email and merges the guest account via BindAccountManager.
 * Server code 110011 shows a captcha and repeats the step, and a passed mode-2 check reopens the
 * page in mode 3.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.BindAccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPBindEmailModel {
    private static final String PAGE_ID = "fp_user_center_bind_email";
    private BindEmailView thisView;
    private Context context;
    private String fpUid = "0";
    /**
     * Fixed at construction. The captcha retry in onCallNext routes by this field, while the
     * listener routes by the sessionType the view passes.
     */
    private int mPageType;  //1 绑定 2 更换邮箱(验证旧邮箱) 3 绑定新邮箱

    public FPBindEmailModel(Context context, int pageType) {
        this.context = context;
        mPageType = pageType;
    }

    /**
     * Unlike the other user-center models, the page is shown even with no user; fpUid then stays
     * "0" in analytics.
     */
    public void onCreate() {
        FPUser user = AccountManager.getInstance().getFpUser();
        if (user != null) {
            fpUid = String.valueOf(user.fpUid);
        }

        thisView = new BindEmailView(context, PAGE_ID, mPageType);
        FunViewManager.showView(thisView);
        thisView.setBindEmailView(new BindEmailView.OnBindEmailListener() {
            @Override
            public void onToolbarClosed() {
                // Close shuts only this page; the back handler below does nothing.
                thisView.closeCurrentView();
            }

            @Override
            public void onToolbarBacked() {
            }

            /*
             * sessionType 即页面类型
             * 1 绑定 游客使用登录的验证码 否则使用绑定的验证码
             * 2 更换邮箱 使用解绑的验证码
             * 其他 绑定新邮箱 使用绑定的验证码
             * */
            @Override
            public void onGetCode(int sessionType, String emailNum) {
                // An empty address shows a toast and sends no request.
                if (emailNum.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Routing: a guest in mode 1 gets a login code (type 1), mode 1 a bind code (type
                // 2), mode 2 an unbind code sent with the session (type 3), and any other mode a
                // bind code (type 2). For example, a non-guest with sessionType 3 calls
                // sendCode(false, email, 2) and logs "bind_new_account".
                if (AccountManager.getInstance().getGuestStatus() && sessionType == 1) {
                    sendCode(false, emailNum, 1);
                    BIUtils.getVerificationCodeClick(fpUid, "login");
                } else if (sessionType == 1) {
                    sendCode(false, emailNum, 2);
                    BIUtils.getVerificationCodeClick(fpUid, "bind");
                } else if (sessionType == 2) {
                    sendCode(true, emailNum, 3);
                    BIUtils.getVerificationCodeClick(fpUid, "unbind_old_account");

                } else {
                    BIUtils.getVerificationCodeClick(fpUid, "bind_new_account");
                    sendCode(false, emailNum, 2);
                }
            }

            @Override
            public void onNext(int sessionType, String emailNum, String code) {
                // Both fields must be non-empty. Like every failing path in this class, this stops
                // the button animation.
                if (emailNum.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();

                    return;
                }
                // Same routing as onGetCode. Mode 2 sends only the code to switchBindChecked, and
                // the typed address is ignored.
                if (AccountManager.getInstance().getGuestStatus() && sessionType == 1) {
                    sendLogin(emailNum, code);
                } else if (sessionType == 1) {
                    bindAccount(code, emailNum);
                } else if (sessionType == 2) {
                    switchBindChecked(code);

                } else {
                    switchBindAccount(code, emailNum);
                }

            }
        });

    }

    /*
     * 发送验证码
     * isSessionKey  true 携带session
     * sendCodeType  验证码类型 1 登录 2 绑定 3 解绑
     * */
    private void sendCode(boolean isSessionKey, final String emailNum, final int sendCodeType) {
        // Each API callback below dismisses this loading view first, whatever the result.
        FPLoadingView.showView();
        if (isSessionKey) {
            // The session variant sends the user's sessionKey instead of the typed address, so
            // emailNum is kept only for the captcha retry; it needs a signed-in user.
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, sendCodeType, AccountManager.getInstance().getFpUser().sessionKey, result -> {

                FPLoadingView.dismissView();
                if (result.code == 0) {
                    // The resend countdown starts only after the server accepts the request.
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    // Event labels differ by branch: here type 2 logs "bind_new_account" and type
                    // 1 logs nothing, while the branch without a session logs "bind" and "login".
                    if (sendCodeType == 3) {
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", true, "");
                    } else if (sendCodeType == 2) {
                        BIUtils.getVerificationCodeResult(fpUid, "bind_new_account", true, "");
                    }
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                        sendCode(true, emailNum, sendCodeType);
                    });
                } else {
                    if (sendCodeType == 3) {
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", false, result.code + "");
                    } else if (sendCodeType == 2) {
                        BIUtils.getVerificationCodeResult(fpUid, "bind_new_account", false, result.code + "");
                    }
                    FPToast.show(result.msg, false);
                }
            });
        } else {
            // Sends the typed address with an empty second field and no session key.
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, emailNum, "", sendCodeType, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    if (sendCodeType == 3) {
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", true, "");
                    } else if (sendCodeType == 2) {
                        BIUtils.getVerificationCodeResult(fpUid, "bind", true, "");
                    } else {
                        BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
                    }

                } else if (result.code == 110011) {
                    // Captcha retry for the call without a session, again with unchanged
                    // arguments.
                    SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                        sendCode(false, emailNum, sendCodeType);
                    });
                } else {
                    if (sendCodeType == 3) {
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", false, result.code + "");
                    } else if (sendCodeType == 2) {
                        BIUtils.getVerificationCodeResult(fpUid, "bind", false, result.code + "");
                    } else {
                        BIUtils.getVerificationCodeResult(fpUid, "login", false, result.code + "");
                    }
                    FPToast.show(result.msg, false);
                }
            });
        }
    }

    /**
     * Guest path in mode 1: it logs in with email and code, then merges the guest account into the
     * returned user. The loading view shown here stays up until the merge result arrives.
     */
    private void sendLogin(String emailNum, String code) {
        FPLoadingView.showView();
        FPAccountAPI.login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, emailNum, "", code, result -> {
            if (result.code == 0) {
                // The loading view stays up through the merge; it is dismissed on the failure
                // branches and before the switch offer.
                BindAccountManager.getInstance().bindFPXAccount(((FPUser) result.data), secRet -> {
                    // A null merge result counts as a failed login; the toast reads as an email
                    // login failure.
                    if (secRet == null) {
                        FPLoadingView.dismissView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__account_email") + FunResUtil.getString("fp_account_ui__login_failed"), false);
                        thisView.stopButtonAnimation();
                    } else {
                        if (secRet.code == 1) {//合并成功
                            ((FPUser) result.data).fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                            AccountManager.getInstance().bindActionSuccess((FPUser) result.data, false, "Email");
                            AccountManager.getInstance().setGuestStatus(false);
                            FunViewManager.closeAllView("fp-user-center");
                            FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));

                            // With a context, the "isShowGuest" preference is cleared and guest
                            // history deleted; without one, both steps are skipped.
                            if (context != null) {
                                FunSPref.putBool(context, "isShowGuest", false);
                                AccountManager.getInstance().deleteHistoryGuest();
                            }

                            CallbackManager.getInstance().callBindSuccess();

                            // Logged with the new account's id, not the guest's fpUid.
                            BIUtils.verificationResult(((FPUser) result.data).fpUid + "", "bind", true);


                        } else if (secRet.code == Constant.ErrorCode.USER_HAS_EXIST) {//二次确认
                            // Same confirmation layout as the social-bind flow on the
                            // account-management page.
                            FPPageConfig pageInfo = new FPPageConfig.Builder()
                                    .setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_switch"))
                                    .setWholePageColor("#88000000")
                                    .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                    .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                    .build();
                            SecConfirmationView secConfirmationView = new SecConfirmationView(context, pageInfo);
                            secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                                @Override
                                public void onCancel() {
                                    // Cancel stays on the guest session and only stores the
                                    // logged-in user in login history.
                                    AccountManager.saveBindLoginHistory((FPUser) result.data);
                                    secConfirmationView.closeCurrentView();
                                }

                                @Override
                                public void onNext() {//切换账号登录
                                    // Unlike the social flow, this passes the returned user's
                                    // fpRole to loginSuccess rather than null.
                                    CallbackManager.getInstance().callLogout();
                                    FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);
                                    AccountManager.getInstance().loginSuccess(((FPUser) result.data).fpRole, (FPUser) result.data);
                                    AccountManager.getInstance().setGuestStatus(false);
                                    FunViewManager.closeAllView("fp-user-center");
                                }
                            });
                            // The loading view is dismissed before the dialog appears, since it
                            // stayed up through the merge.
                            FPLoadingView.dismissView();
                            FunViewManager.showView(secConfirmationView);
                            thisView.stopButtonAnimation();
                        } else {//合并接口失败
                            FunLog.w("FPBindEmailModel bindFPXAccount:" + secRet.code);
                            FPLoadingView.dismissView();
                            FPToast.show(secRet.msg, false);
                            BIUtils.verificationResult(fpUid, "bind", false);
                            thisView.stopButtonAnimation();
                        }
                    }
                });
                // Logged as soon as the merge starts, before its result is known, so a failed
                // merge still has a login success event.
                BIUtils.verificationResult(((FPUser) result.data).fpUid + "", "login", true);
            } else if (result.code == 110011) {
                FPLoadingView.dismissView();
                // The retry goes through onCallNext, which routes by mPageType; the original
                // sessionType is not kept.
                SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                    onCallNext(emailNum, code);
                });
                thisView.stopButtonAnimation();
            } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                BIUtils.verificationResult(fpUid, "login", false);
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }

    /**
     * Repeats onNext's checks and routing for the captcha retry, using the page type from
     * construction.
     */
    private void onCallNext(String emailNum, String code) {
        if (emailNum.isEmpty() || code.isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
            thisView.stopButtonAnimation();

            return;
        }
        if (AccountManager.getInstance().getGuestStatus() && mPageType == 1) {
            sendLogin(emailNum, code);
        } else if (mPageType == 1) {
            bindAccount(code, emailNum);
        } else if (mPageType == 2) {
            switchBindChecked(code);

        } else {
            switchBindAccount(code, emailNum);
        }
    }

    /**
     * Mode-1 bind for a signed-in non-guest; no loading view is shown. Success closes only this
     * page and fires the bind-success callback.
     */
    private void bindAccount(String code, final String emailNum) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, emailNum, "", code, result -> {
            if (result.code == 0) {
                // false here versus true in switchBindAccount marks a first bind rather than a
                // replacement.
                AccountManager.getInstance().bindActionSuccess(((FPUser) result.data), false, "Email");
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                thisView.closeCurrentView();
                CallbackManager.getInstance().callBindSuccess();
                BIUtils.bindResult(((FPUser) result.data).fpUid + "", false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, true, "");
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
                BIUtils.bindResult(fpUid, false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, false, result.code + "");
            }
        });
    }

    /**
     * Mode-3 bind that replaces the old address. Unlike bindAccount, success does not fire
     * callBindSuccess.
     */
    private void switchBindAccount(String code, final String emailNum) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, emailNum, "", code, result -> {
            if (result.code == 0) {
                AccountManager.getInstance().bindActionSuccess(((FPUser) result.data), true, "Email");

                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                thisView.closeCurrentView();
                BIUtils.bindResult(((FPUser) result.data).fpUid + "", false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, true, "");

            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
                BIUtils.bindResult(fpUid, false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, false, result.code + "");
            }
        });
    }

    /**
     * Mode-2 check of the code sent to the old address. Success closes this page and opens a new
     * one in mode 3, where the new address gets a bind code.
     */
    private void switchBindChecked(String code) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, code, result -> {
            if (result.code == 0) {
                thisView.closeCurrentView();
                UIManager.getInstance().showBindEmailView(3);
                // Both outcomes log with the current user's id read again here, not the cached
                // fpUid.
                BIUtils.verificationResult(AccountManager.getInstance().getFpUser().fpUid + "", "unbind_old_account", true);
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
                BIUtils.verificationResult(AccountManager.getInstance().getFpUser().fpUid + "", "unbind_old_account", false);
            }
        });
    }
}
