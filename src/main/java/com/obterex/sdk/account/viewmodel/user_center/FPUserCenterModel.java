/*
 * Runs the user center page: if a user is logged in it shows UserCenterView with an entry
 * animation and routes the view's callbacks to other pages, a confirmation dialog, logout, account
 * deletion, or a new guest game. getGuestInfo asks AccountManager for a guest login and gives the
 * view a confirmation dialog together with the returned session key. refreshAndStartNewGame starts
 * a new game and, on success, logs out, saves the returned account and closes the user center. The
 * context passed to the constructor builds the dialogs, while the page itself is built on FunSdk's
 * activity.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * User center page
 */
public class FPUserCenterModel {

    /**
     * Used to build the confirmation dialogs and to write preferences; the page view is built on
     * FunSdk.getActivity() instead.
     */
    private Context context;
    private UserCenterView thisView;
    /**
     * String form of the current uid, sent with the load and click analytics events; it stays "0"
     * when no user is logged in.
     */
    private String fpUid = "0";
    private static final String PAGE_ID = "fp_user_center";

    public FPUserCenterModel(Context context) {
        this.context = context;
    }

    /**
     * The page is built only when a user is logged in. Otherwise a warning is logged and thisView
     * stays null, so none of the listener paths exist.
     */
    public void onCreate() {
        if (null != AccountManager.getInstance().getFpUser()) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            BIUtils.userCenterLoadComplete(fpUid);
            thisView = new UserCenterView(FunSdk.getActivity(), PAGE_ID);
            FunViewManager.showView(thisView);
            thisView.startAnimation(AnimationUtils.inFromRightAnimation());
            thisView.setUserCenterView(new UserCenterView.OnUserCenterListener() {
                @Override
                public void refreshGuestInfo() {
                    getGuestInfo();
                }

                @Override
                public void startNewGame(String sessionKey) {
                    refreshAndStartNewGame(sessionKey);
                }

                @Override
                public void accountManager() {
                    UIManager.getInstance().showAccountManagerView();
                }

                // Reports the deletion request through CallbackManager and closes all user-center
                // views; no deletion request is sent from this class.
                @Override
                public void accountDelete() {
                    CallbackManager.getInstance().callDeleteAccount();
                    FunViewManager.closeAllView("fp-user-center");
                }

                @Override
                public void accountPrivacy() {
                    UIManager.getInstance().showAccountPrivacyView();
                }

                @Override
                public void switchAccount() {
                    FPPageConfig secConfig = new FPPageConfig.Builder()
                            .setPageConetnt(FunResUtil.getString("fp_account_uc__switch_account_conform_tips"))
                            .setWholePageColor("#88000000")
                            .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                            .setBtnTwotext(FunResUtil.getString("fp_account_uc__switch_account_conform"))
                            .build();
                    SecConfirmationView secConfirmationView = new SecConfirmationView(context, secConfig);
                    secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                        @Override
                        public void onCancel() {
                            secConfirmationView.closeCurrentView();
                        }

                        // Confirming records the click event, closes this page and then fires the
                        // logout callback.
                        @Override
                        public void onNext() {
                            // BI tracking
                            BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_switch");
                            thisView.closeCurrentView();
                            CallbackManager.getInstance().callLogout();
                        }
                    });
                    FunViewManager.showView(secConfirmationView);
                }

                // Closing the toolbar shuts every "fp-user-center" view, while going back closes
                // only this page by PAGE_ID; both start the exit animation first.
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
            });
        } else {
            FunLog.w("FPUserCenterModel onCreate fpUid is null ");
        }
    }

    /**
     * A guest login result counts as success only with code 1. The dialog text depends on
     * isFormal, and the dialog and session key are passed to the view's secView, which shows no
     * dialog here.
     */
    private void getGuestInfo() {
        AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
            @Override
            public void onSuccess(int code, FPResult<FPXUserData> result) {
                if (result.code == 1) {
                    SecConfirmationView secConfirmationView;
                    if (result.data.isFormal) {
                        FPPageConfig secConfig = new FPPageConfig.Builder()
                                .setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_can_switch"))
                                .setWholePageColor("#88000000")
                                .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                .build();
                        secConfirmationView = new SecConfirmationView(context, secConfig);
                    } else {
                        FPPageConfig secConfig = new FPPageConfig.Builder()
                                .setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_bind"))
                                .setWholePageColor("#88000000")
                                .setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel"))
                                .setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm"))
                                .build();
                        secConfirmationView = new SecConfirmationView(context, secConfig);
                    }
                    thisView.secView(secConfirmationView, result.data.sessionKey);
                } else {
                    FPToast.show(result.msg, false);
                }
            }

            @Override
            public void onFail(int code) {
                FunLog.w("FPUserCenterModel getGuestInfo onFail code = " + code);
                FPToast.show(code + "", false);
            }

            @Override
            public void closeView() {

            }
        });
    }

    /**
     * The player UUID is refreshed before the request, so the new game is started under the
     * refreshed value.
     */
    private void refreshAndStartNewGame(String sessionKey) {
        DeviceUtils.refreshPlayerUUID();
        FPXAPI.startNewGame(true, sessionKey, result -> {
            // On success the logout callback fires before the returned account is saved as
            // current. The last login type is stored as guest, and isShowGuest is set to true, the
            // opposite of the phone-bind success path.
            if (result.code == 1) {
                CallbackManager.getInstance().callLogout();
                FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_GUEST);
                AccountManager.saveCurrentAccount(result.data);
                FunViewManager.closeAllView("fp-user-center");
                FunSPref.putBool(context, "isShowGuest", true);
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }
}
