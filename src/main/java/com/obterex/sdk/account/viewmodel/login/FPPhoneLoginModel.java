/*
 * Builds and runs the phone-number login page: onCreate works out which login types to offer,
 * shows a PhoneLoginView and wires its listeners. Sending a code and logging in call FPAccountAPI
 * and handle each result code: they close the loading view, show a toast on errors and report BI
 * events. Result code 110011 opens a captcha view, and finishing it reruns the same call with the
 * same arguments. Third-party types go through SocialFactory.auth and then
 * AccountManager.thirdLogin, while the email type swaps this page for the email login view.
 * onCreate must run before any listener fires, since the callbacks all use thisView.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;
import android.os.Handler;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.social.impl.RichHelper;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FPPhoneLoginModel extends FPBaseLoginModel {

    private Context context;
    private PhoneLoginView thisView;
    /**
     * Starts as "0" so BI reports have a uid when no one is logged in; onCreate and sendCodeFuc
     * overwrite it from the current AccountManager user.
     */
    private String fpUid = "0";
    /**
     * Passed through to PhoneLoginView and BI; the value 6 stops the guest entry from being
     * offered.
     */
    private int pageType;

    private boolean isSlogan = false;

    /**
     * Only stores settings; the view is not built until onCreate.
     */
    public FPPhoneLoginModel(Context context, boolean isSlog, int type) {
        super(context);
        this.setPageId("fp_login_phone");
        this.context = context;
        this.pageType = type;
        isSlogan = isSlog;
    }

    @Override
    public void onCreate() {

        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);
        // This is the config's own list, not a copy, so the guest insert or removal below changes
        // the stored config and carries over to later opens of this page.
        List<ConstantInternal.LoginType> typeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        // A missing list is treated as empty, so the guest entry may end up as the only type
        // shown.
        if (typeList == null) {
            typeList = new ArrayList<>();
        }
        // Guest is offered only when all three conditions hold; for example, with guest open and
        // the FPX flag set but pageType 6, the else branch removes it.
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest
                && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK
                && pageType != 6) {
            // Because the list can carry over between opens, this check keeps the guest entry from
            // being inserted twice.
            if (!typeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                // guest add to first position
                typeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            // remove(index) drops only the first guest entry found.
            if (typeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int index = typeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    typeList.remove(index);
                }
            }

        }

        thisView = new PhoneLoginView(FunSdk.getActivity(),
                ConfigManager.getInstance().getConfig().defaultMobileCsc,
                ConfigManager.getInstance().getConfig().getCscList(),
                typeList, pageType, PAGE_ID);
        thisView.isSlogan = isSlogan;
        FunViewManager.showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());

        // Authorization is posted 500 ms after the view is shown, and only when RichHelper reports
        // it is initialised.
        if (RichHelper.isInit) {
            new Handler().postDelayed(() -> {
                RichHelper.getInstance().auth();
            }, 500);

        }

        thisView.setOnUserAgreementListener(view -> FPHelper.openUserAgreement(context));
        thisView.setPrivacyAgreementListener(view -> FPHelper.openPrivacyAgreement(context));
        thisView.setOnPhoneLoginListener(new PhoneLoginView.OnPhoneLoginListener() {

            @Override
            public void onSendCode(String csc, String num) {
                sendCodeFuc(csc, num);
            }

            @Override
            public void onLogin(String csc, String num, String code) {
                // The argument order is swapped on purpose, because loginFuc takes the number
                // before the country code.
                loginFuc(num, csc, code);
            }

            @Override
            public void onToolbarClosed() {
                // Closing the toolbar counts as a cancel, so the login-cancel callback fires after
                // the page closes.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });
        thisView.setOnThirdBarLoginListener(type -> {
            // The guest popup is dismissed before any type is handled, so it never stays open over
            // the next page.
            thisView.dismissGuestPop();
            if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                // Guest login needs the FPX delegate; without it, the tap only logs an error and
                // nothing else happens.
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null,plz set fpx delegate");
                    return;
                }
                guestLogin();
                return;
            }
            // Email login closes this page and opens the email login view, passing false and 0.
            if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
                thisView.startAnimation(AnimationUtils.setAlphaAnimation(1.0f, 0f));
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                UIManager.getInstance().showEmailLoginView(false, 0);
                return;
            }
            // 第三方登录流程
            SocialFactory.auth(type, result -> {
                // For social auth, 1 means success, unlike the FPAccountAPI results below, where 0
                // means success.
                if (result.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                    AccountManager.getInstance().thirdLogin(type, (SocialInfo) result.data, new FPEventCallBack<FPUser>() {
                        @Override
                        public void onSuccess(int code, FPResult<FPUser> fpResult) {
                            thisView.startAnimation(AnimationUtils.outToRightAnimation());
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                            // The user is recorded before the success callback, so listeners see
                            // the new account.
                            AccountManager.getInstance().loginSuccess(null, fpResult.data);
                            CallbackManager.getInstance().callLoginSuccess(fpResult.data);
                            // 上报third login success
                            BIUtils.loginUserCenter(fpUid, type.title.toLowerCase(Locale.ROOT), true, "");
                        }

                        @Override
                        public void onFail(int code) {
                            // A failed third-party login reports an empty uid and the error code;
                            // no toast is shown here.
                            BIUtils.loginUserCenter("", type.title.toLowerCase(Locale.ROOT), false, String.valueOf(code));
                        }

                        @Override
                        public void closeView() {

                        }
                    });
                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                    FPToast.show(SocialFactory.getFailedMsg(type), false);
                }
            });
        });

    }

    /**
     * No loading view is shown here, but the callback still dismisses one in case it is open.
     */
    private void sendCodeFuc(String csc, String num) {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, num, csc, 1, result -> {
            FPLoadingView.dismissView();
            thisView.hideKeyBoard(thisView);
            // A countdown starts only on success, so a failed send can be retried at once.
            if (result.code == 0) {
                thisView.startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
            } else if (result.code == 110011) {
                // captcha verification required, retry afterwards
                thisView.showSmCaptchaView(() -> sendCodeFuc(csc, num));
                // The captcha retry calls this method again, so fpUid is refreshed and the request
                // is sent again with the same csc and number.
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(110011));
            } else {
                FPToast.show(result.msg, false);
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(result.code));
            }
        });
    }


    /**
     * Shows the loading view and then sends num, csc and code; every branch of the callback
     * dismisses the loading view again.
     */
    private void loginFuc(String num, String csc, String code) {
        FPLoadingView.showView();
        FPAccountAPI.login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, num, csc, code, result -> {
            if (result.code == 0) {
                // As in the third-party path, the user is stored before callLoginSuccess, so login
                // listeners can read the new account.
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                FPLoadingView.dismissView();
                CallbackManager.getInstance().callLoginSuccess((FPUser) result.data);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                BIUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), "mail", pageType, "success", "");
            } else if (result.code == 110011) {
                // captcha verification required, retry afterwards
                FPLoadingView.dismissView();
                thisView.showSmCaptchaView(() -> loginFuc(num, csc, code));
                BIUtils.clickLogin("", "mail", pageType,"fail",result.msg);
            } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                BIUtils.clickLogin("", "mail", pageType,"fail",result.msg);
            }
        });
    }

}
