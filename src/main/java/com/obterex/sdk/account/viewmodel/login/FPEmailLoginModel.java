/*
 * Drives the email-code login page: onCreate builds the list of login options, shows
 * EmailLoginView and wires its listeners to sending a code, logging in with that code, opening
 * links, guest login, the phone page or social sign-in. sendCodeFuc and loginFuc call FPAccountAPI
 * and branch on the returned code, showing toasts, a captcha that retries the same call, or
 * closing the page after recording the user. BIUtils events carry fpUid, which is refreshed from
 * the current user before page loading and before each code send.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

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
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;

public class FPEmailLoginModel extends FPBaseLoginModel {

    /**
     * Passed to EmailLoginView and to every BIUtils event from this page.
     */
    private int pageType;
    private boolean isSlogan = false;
    public FPEmailLoginModel(Context context, boolean isSlogan, int pageType){
        super(context);
        setPageId("fp_login_email");
        this.context = context;
        this.pageType = pageType;
        this.isSlogan = isSlogan;
    }
    /**
     * Kept alongside the base class's own private copy, which is not visible here; both hold the
     * constructor argument.
     */
    private Context context;
    private EmailLoginView thisView;
    /**
     * Reported as "0" when no user is signed in; otherwise replaced by the current user's fpUid.
     */
    private String fpUid = "0";

    public void onCreate(){

        if (null != AccountManager.getInstance().getFpUser()) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);

        // A null config list becomes an empty list so the guest checks below can run.
        List<ConstantInternal.LoginType> supportType = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        if (null == supportType) {
            supportType = new ArrayList<>();
        }

        // Guest login is offered only when the build both opens guest login and comes from FPXSDK;
        // for example, with isOpenGuest false, [EMAIL, GUEST, PHONE] becomes [EMAIL, PHONE], while
        // with both flags true, [EMAIL, PHONE] becomes [GUEST, EMAIL, PHONE].
        if (!ConfigManager.getInstance().getBuildInfo().isOpenGuest ||
                !ConfigManager.getInstance().getBuildInfo().isFromFPXSDK){

            if (supportType.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)){

                // remove(int) drops only the first guest entry found by indexOf.
                int position = supportType.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (position != -1) {
                    supportType.remove(position);
                }
            }

        }else {

            if (!supportType.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)){
                supportType.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        }

        // The view gets the filtered list, the page type and PAGE_ID; isSlogan is set right after
        // construction, before the view is shown.
        thisView = new EmailLoginView(FunSdk.getActivity(), supportType, pageType, PAGE_ID);
        thisView.isSlogan = this.isSlogan;
        FunViewManager.showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());

        thisView.setOnUserAgreementListener((v)->{
            FPHelper.openUserAgreement(context);
        });

        thisView.setPrivacyAgreementListener((v)->{
            FPHelper.openPrivacyAgreement(context);
        });

        thisView.setOnEmailLoginListener(new EmailLoginView.OnEmailLoginListener() {
            @Override
            public void onSendCode(String email) {

                sendCodeFuc(email);
            }

            @Override
            public void onLogin(String email, String code) {
                loginFuc(email, code);
            }

            @Override
            public void onClickTips() {
                FPHelper.openBrowser(context, ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void onToolbarClosed() {
                // Closing from the toolbar animates out, removes the page and tells the host the
                // login was cancelled.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });
        thisView.setOnThirdBarLoginListener(type -> {
                if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){

                    // Guest login is refused with only a log entry when no FPX delegate is
                    // registered; the page stays open.
                    if (CallbackManager.getInstance().getFpxDelegate() == null){
                        FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null," +
                                "plz set fpx delegate");

                        return;
                    }
                    guestLogin();
                } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE){
                    // The phone option fades this page out and replaces it with the phone login
                    // page.
                    thisView.startAnimation(AnimationUtils.setAlphaAnimation(1,
                            0));
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                    UIManager.getInstance().showPhoneLoginView(false, 0);

                } else {
                    // Any other type goes through social auth; result code 1 counts as success,
                    // and its data is passed as SocialInfo to the account login.
                    SocialFactory.auth(type, result -> {

                        if (result.code == 1) {

                            FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);

                            AccountManager.getInstance().thirdLogin(type, (SocialInfo) result.data, new FPEventCallBack<FPUser>() {

                                @Override
                                public void closeView() {

                                }

                                @Override
                                public void onSuccess(int code, FPResult<FPUser> result) {
                                    // On success the page closes, AccountManager.loginSuccess is
                                    // told first, and then the host callback receives the same
                                    // user.
                                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                                    AccountManager.getInstance().loginSuccess(null, result.data);
                                    CallbackManager.getInstance().callLoginSuccess(result.data);

                                }

                                @Override
                                public void onFail(int code) {

                                }
                            });
                        } else {

                            FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);

                            // A failed auth is traced with its code and message, and the user sees
                            // that type's failure text while the page stays open.
                            FPToast.show(SocialFactory.getFailedMsg(type), false);
                        }
                    });
                }
        });
    }

    private void sendCodeFuc(String email){
        if (null != AccountManager.getInstance().getFpUser()) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        // The callback dismisses the loading view and hides the keyboard before branching: 0
        // starts the resend countdown, 110011 shows a captcha whose completion calls sendCodeFuc
        // again with the same email, and anything else toasts the server message.
        FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", 1, (fpResult) -> {

            FPLoadingView.dismissView();
            thisView.hideKeyBoard(thisView);

            if (fpResult.code == 0){
                thisView.startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
            }else if (fpResult.code == 110011) {
                thisView.showSmCaptchaView(() -> sendCodeFuc(email));
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(110011));
            } else {
                FPToast.show(fpResult.msg, false);
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(fpResult.code));
            }
        });

    }

    private void loginFuc( String num, String code) {
        FPLoadingView.showView();
        FPAccountAPI.login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, num, "", code, (fpResult) -> {
            // Code 0 means login succeeded: the user is passed to AccountManager before the host
            // is notified, then the page closes and the click event logs the new fpUid.
            if (fpResult.code == 0){

                AccountManager.getInstance().loginSuccess(null, (FPUser) fpResult.data);
                FPLoadingView.dismissView();
                CallbackManager.getInstance().callLoginSuccess((FPUser) fpResult.data);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                BIUtils.clickLogin(String.valueOf(((FPUser) fpResult.data).fpUid), "mail",
                        pageType, "success", "");

            } else if (fpResult.code == 110011) {
                FPLoadingView.dismissView();
                // Same captcha path as sending a code: once the captcha is passed, loginFuc
                // repeats with the same email and code.
                thisView.showSmCaptchaView(() -> loginFuc(num, code));
                BIUtils.clickLogin("", "mail", pageType,
                        "fail", fpResult.msg);
            } else if (fpResult.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN){
                FPLoadingView.dismissView();
                FPToast.show(fpResult.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                FPLoadingView.dismissView();
                FPToast.show( fpResult.msg, false);
                BIUtils.clickLogin("", "mail", pageType,
                        "fail", fpResult.msg);
            }
        });
    }
}
