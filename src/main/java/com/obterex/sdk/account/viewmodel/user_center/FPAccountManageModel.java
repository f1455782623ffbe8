/*
 * Opens the user-center account-management page for the signed-in user and routes its taps. Back
 * and close animate the page out, then close either this page or the whole "fp-user-center" group.
 * Email and phone entries open their bind page in bind mode (1) or change mode (2), depending on
 * whether that login type is already bound. Social entries start a third-party bind; if that
 * reports an existing account, a dialog either keeps the session or logs out and logs in as that
 * account. With no signed-in user only a warning is logged and no page appears.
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
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPThirdLoginCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.BindAccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.AccountManagerView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPAccountManageModel {
    /**
     * Identifies this page inside the "fp-user-center" group, so back can close just this page
     * while close shuts the whole group.
     */
    private static final String PAGE_ID = "fp_user_center_account_manage";
    private AccountManagerView thisView;
    private Context context;
    /**
     * User id as text for the analytics events below; stays "0" unless onCreate finds a signed-in
     * user.
     */
    private String fpUid = "0";

    public FPAccountManageModel(Context context) {
        this.context = context;
    }

    /**
     * Does all its work only when AccountManager already holds a user; the listener's handlers
     * capture fpUid and thisView as set here.
     */
    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            BIUtils.userCenterOnClick(fpUid, "account_manage");
            thisView = new AccountManagerView(FunSdk.getActivity(), PAGE_ID);
            FunViewManager.showView(thisView);
            // The slide-in starts after showView, so the view is already attached when it
            // animates.
            thisView.startAnimation(AnimationUtils.inFromRightAnimation());
            thisView.setAccountManagerView(new AccountManagerView.OnAccountManageListener() {
                @Override
                public void onToolbarClosed() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeAllView("fp-user-center");
                }

                @Override
                public void onToolbarBacked() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                }

                @Override
                public void openEmail() {
                    // Called first in each of the three bind entries here, before any bind page
                    // opens or third-party flow starts.
                    CallbackManager.getInstance().removeBindCallback();
                    // Mode 1 binds a new address and mode 2 changes the bound one. For example, a
                    // user with an email bound gets mode 2 and the "change_bind_mail" event.
                    int pageType = 1;
                    if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) != null) {
                        pageType = 2;//已绑定
                        BIUtils.clickAccountManager(fpUid, "change_bind_mail");
                    } else {//未绑定
                        BIUtils.clickAccountManager(fpUid, "bind_mail");
                    }

                    // Reported on every tap, before the bind page opens, with fixed arguments that
                    // do not depend on any bind outcome.
                    FPTraceRisk.getInstance().bind("success", "Email", 0, "");

                    UIManager.getInstance().showBindEmailView(pageType);
                }

                @Override
                public void openPhone() {
                    CallbackManager.getInstance().removeBindCallback();
                    int pageType = 1;
                    // Same mode choice as for email, keyed on the phone login type; it leads to
                    // showBindPhoneView instead.
                    if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) != null) {
                        pageType = 2;//已绑定
                        BIUtils.clickAccountManager(fpUid, "change_bind_phone");
                    } else {//未绑定
                        BIUtils.clickAccountManager(fpUid, "bind_phone");
                    }

                    FPTraceRisk.getInstance().bind("success", "Mobile", 0, "");

                    UIManager.getInstance().showBindPhoneView(pageType);
                }


                @Override
                public void onClickSocial(ConstantInternal.LoginType loginType) {
                    CallbackManager.getInstance().removeBindCallback();
                    // Only onSuccess closes the user center. onFail just shows a toast naming the
                    // login type, and onSecCheck acts only on USER_HAS_EXIST.
                    BindAccountManager.getInstance().bindThird(loginType, new FPThirdLoginCallback() {
                        @Override
                        public void onSuccess(FPUser user) {
                            FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                            FunViewManager.closeAllView("fp-user-center");
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // The error code is not shown; the message is the login type's title
                            // followed by the generic failure text.
                            FPToast.show(loginType.title + FunResUtil.getString("fp_account_ui__login_failed"), false);
                        }

                        @Override
                        public void onSecCheck(int secRet, FPUser user) {
                            // Any other secRet leaves the screen unchanged, with no dialog and no
                            // toast.
                            if (secRet == Constant.ErrorCode.USER_HAS_EXIST) {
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
                                        // Cancel keeps the current session: it only saves the
                                        // newly bound user to login history and closes the dialog.
                                        AccountManager.saveBindLoginHistory(user);
                                        secConfirmationView.closeCurrentView();
                                    }

                                    @Override
                                    public void onNext() {//切换账号登录
                                        // Switching fires the logout callback first, records the
                                        // last login type, then logs in as the returned user with
                                        // a null role and clears guest status before closing the
                                        // user center.
                                        CallbackManager.getInstance().callLogout();
                                        FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);
                                        AccountManager.getInstance().loginSuccess(null, user);
                                        AccountManager.getInstance().setGuestStatus(false);
                                        FunViewManager.closeAllView("fp-user-center");
                                    }
                                });
                                FunViewManager.showView(secConfirmationView);
                            }
                        }
                    });
                }
            });
        } else {
            FunLog.w("FPUserCenterModel onCreate fpUid is null ");
        }
    }

}
