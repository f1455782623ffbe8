/*
 * Drives the phone-number page of the user center: it shows a BindPhoneView, listens for its
 * get-code and next actions, and turns each action into an account API call chosen by the page
 * type and by whether the current user is a guest. A guest on page type 1 logs in with the phone
 * and the result is then bound to the current account. Other users on page type 1 bind the phone
 * directly, page type 2 checks an SMS code against the session and then opens page type 3, and any
 * other type switches the bound phone. Results arrive in callbacks that update the AccountManager
 * and CallbackManager singletons, show toasts and close views. onCreate must run first, because it
 * creates the view that every callback uses.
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
import com.obterex.sdk.account.view.user_center.BindPhoneView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * Each instance serves one page shown by onCreate, and keeps that view and its page type for the
 * later API callbacks.
 */
public class FPBindPhoneModel {
    private Context context;
    private BindPhoneView thisView;
    /**
     * Page type fixed at construction: 1 binds or logs in, 2 verifies through the session, and any
     * other value switches the bound phone. The view reports its own page type with each action,
     * and onCallNext falls back to this field.
     */
    private int mPageType;
    private static final String PAGE_ID = "fp_user_center_bind_phone";
    /**
     * String form of the current user's uid, used only in analytics events; it stays "0" when no
     * user is logged in at onCreate.
     */
    private String fpUid = "0";

    public FPBindPhoneModel(Context context, int mPageType) {
        this.context = context;
        this.mPageType = mPageType;
    }

    /**
     * Reads the uid, shows the view and wires its listener; the private methods below are reached
     * only through this listener.
     */
    public void onCreate() {
        FPUser user = AccountManager.getInstance().getFpUser();
        if (null != user) {
            fpUid = String.valueOf(user.fpUid);
        }
        thisView = new BindPhoneView(context, PAGE_ID, mPageType);
        FunViewManager.showView(thisView);
        thisView.setOnBindPhoneViewListener(new BindPhoneView.OnBindPhoneViewListener() {
            @Override
            public void onToolbarClosed() {
                thisView.closeCurrentView();
            }

            @Override
            public void onGetCode(int pageType, String cCode, String phoneNo) {
                // An empty phone number stops here with a toast, so no request and no loading view
                // is started; cCode is not checked.
                if (phoneNo.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // The third argument is the code type sent to the server: 1 for a guest logging in
                // on page 1, 3 for the session-based check on page 2, and 2 otherwise. For
                // example, a logged-in non-guest on page 1 sends type 2 to the phone number.
                if (AccountManager.getInstance().getGuestStatus() && pageType == 1) {
                    sendCode(false, phoneNo, cCode, 1);
                } else {
                    if (pageType == 1) {
                        sendCode(false, phoneNo, cCode, 2);
                    } else if (pageType == 2) {
                        sendCode(true, phoneNo, cCode, 3);
                    } else {
                        sendCode(false, phoneNo, cCode, 2);
                    }
                }
            }

            @Override
            public void onNext(int pageType, String cCode, String phoneNo, String smsCode) {
                // The button animation is stopped on every early exit and failure path so the view
                // leaves its pending state; success paths close the view instead.
                if (phoneNo.isEmpty() || smsCode.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();
                    return;
                }
                // Uses the same branching as onGetCode, so the action on Next matches the code
                // type requested earlier for this page.
                if (AccountManager.getInstance().getGuestStatus() && pageType == 1) {
                    sendLogin(phoneNo, cCode, smsCode);
                } else {
                    if (pageType == 1) {
                        bindAccount(smsCode, phoneNo, cCode);
                    } else if (pageType == 2) {
                        switchBindChecked(smsCode);
                    } else {
                        switchBindAccount(smsCode, phoneNo, cCode);
                    }
                }
            }
        });
    }

    /**
     * With isSessionCode set, the code goes to the number already tied to the session, so phoneNo
     * and cCode are only carried for a retry. This branch requires a logged-in user, because it
     * reads the session key from AccountManager.
     */
    private void sendCode(boolean isSessionCode, final String phoneNo, final String cCode, final int codeType) {
        FPLoadingView.showView();
        if (isSessionCode) {
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, codeType, AccountManager.getInstance().getFpUser().sessionKey, fpResult -> {
                FPLoadingView.dismissView();
                // On success the view starts its resend countdown; the loading view is dismissed
                // before any branch runs.
                if (fpResult.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                        sendCode(true, phoneNo, cCode, codeType);
                    });
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        } else {
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNo, cCode, codeType, fpResult -> {
                FPLoadingView.dismissView();
                if (fpResult.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                        sendCode(false, phoneNo, cCode, codeType);
                    });
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        }
    }

    /**
     * Logs in as the phone account, then binds that login to the current account with
     * bindFPXAccount, so a guest progress ends up on the phone account.
     */
    private void sendLogin(final String number, final String cCode, final String code) {
        FPLoadingView.showView();
        FPAccountAPI.login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, number, cCode, code, result -> {
            if (result.code == 0) {
                // The bind result arrives in a second callback. The login-success analytics event
                // below fires as soon as this request starts, without waiting for the bind
                // outcome.
                BindAccountManager.getInstance().bindFPXAccount(result.data, fpxResult -> {
                    // A null bind result counts as a failed phone login, and the toast joins two
                    // resource strings.
                    if (fpxResult == null) {
                        FPLoadingView.dismissView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__account_phone") + FunResUtil.getString("fp_account_ui__login_failed"), false);
                        thisView.stopButtonAnimation();
                        return;
                    }
                    // Bind success: the current user's fpxUserData is copied onto the new login
                    // data before bindActionSuccess, so the stored account keeps that data. The
                    // guest flag, the saved isShowGuest preference and the guest history are then
                    // cleared.
                    if (fpxResult.code == 1) {
                        CallbackManager.getInstance().callBindSuccess();
                        result.data.fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                        AccountManager.getInstance().bindActionSuccess(result.data, false, "Mobile");
                        AccountManager.getInstance().setGuestStatus(false);
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        FunViewManager.closeAllView("fp-user-center");
                        FunSPref.putBool(context, "isShowGuest", false);
                        AccountManager.getInstance().deleteHistoryGuest();
                    } else if (fpxResult.code == Constant.ErrorCode.USER_HAS_EXIST) {
                        FPPageConfig secConfig = new FPPageConfig.Builder()
                                .setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_switch"))
                                .setWholePageColor("#88000000")
                                .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                .build();
                        SecConfirmationView secConfirmationView = new SecConfirmationView(context, secConfig);
                        secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                            @Override
                            public void onCancel() {
                                AccountManager.saveBindLoginHistory(result.data);
                                secConfirmationView.closeCurrentView();
                            }

                            @Override
                            public void onNext() {
                                CallbackManager.getInstance().callLogout();
                                FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);
                                AccountManager.getInstance().loginSuccess(result.data.fpRole, result.data);
                                AccountManager.getInstance().setGuestStatus(false);
                                FunViewManager.closeAllView("fp-user-center");
                            }
                        });
                        // Dismisses the loading view before showing the dialog so the two overlays
                        // do not stack.
                        FPLoadingView.dismissView();
                        FunViewManager.showView(secConfirmationView);
                        thisView.stopButtonAnimation();
                    } else {
                        FunLog.w("FPBindPhoneModel bindFPXAccount:" + fpxResult.code);
                        FPLoadingView.dismissView();
                        FPToast.show(fpxResult.msg, false);
                        BIUtils.verificationResult(fpUid, "bind", false);
                        thisView.stopButtonAnimation();
                    }
                });
                BIUtils.verificationResult("" + result.data.fpUid, "login", true);
            } else if (result.code == 110011) {
                FPLoadingView.dismissView();
                SMCaptchaManager.getInstance().showSmCaptcha(context, thisView, thisView.getSizeAdapter(), () -> {
                    onCallNext(number, cCode, code);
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
     * Re-runs the Next dispatch after a captcha. It uses mPageType from the constructor because
     * the captcha callback has no page type of its own.
     */
    private void onCallNext(final String number, final String cCode, final String code) {
        if (number.isEmpty() || code.isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
            thisView.stopButtonAnimation();
            return;
        }
        if (AccountManager.getInstance().getGuestStatus() && mPageType == 1) {
            sendLogin(number, cCode, code);
        } else {
            if (mPageType == 1) {
                bindAccount(code, number, cCode);
            } else if (mPageType == 2) {
                switchBindChecked(code);
            } else {
                switchBindAccount(code, number, cCode);
            }
        }
    }

    /**
     * Binds the phone to the logged-in account by its session key; success is code 0 here and
     * closes every user-center view.
     */
    private void bindAccount(String smsCode, String phoneNumber, String cCode) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber, cCode, smsCode, result -> {
            if (result.code == 0) {
                CallbackManager.getInstance().callBindSuccess();
                AccountManager.getInstance().bindActionSuccess(result.data, false, "Mobile");
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                FunViewManager.closeAllView("fp-user-center");
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }

    /**
     * Verifies the SMS code against the session, with no phone number sent. On success it replaces
     * this page with a new bind page of type 3, which takes the switch-bind path.
     */
    private void switchBindChecked(String smsCode) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, smsCode, result -> {
            if (result.code == 0) {
                thisView.closeCurrentView();
                UIManager.getInstance().showBindPhoneView(3);
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }

    /**
     * Final step of changing the bound phone. It passes true to bindActionSuccess where the plain
     * bind passes false, and it does not call callBindSuccess.
     */
    private void switchBindAccount(String smsCode, String phoneNumber, String cCode) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber, cCode, smsCode, result -> {
            if (result.code == 0) {
                AccountManager.getInstance().bindActionSuccess(result.data, true, "Mobile");
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                FunViewManager.closeAllView("fp-user-center");
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }
}
