/*
 * Drives the saved-accounts login page: onCreate loads the login history from AccountManager,
 * shows HistoryLoginView and handles its choices. Picking a guest entry reuses the base
 * guestLogin, and any other entry logs in with its stored session through FPAccountAPI. An expired
 * session sends the user to the main login page. Deletes are counted down locally so the page can
 * fall back to the main login view once none remain.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.HistoryLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.List;

public class FPHistoryLoginModel extends FPBaseLoginModel {

    public FPHistoryLoginModel(Context context){
        super(context);
        setPageId("fp_login_history");
        this.context = context;
    }
    private Context context;
    private HistoryLoginView thisView;
    /**
     * May be null when AccountManager has no history; historySize then stays 0.
     */
    private List<LoginHistory> loginHistories;
    private String fpUid = "0";
    private int pageType;
    /**
     * Local count of remaining entries, decremented on each delete rather than re-read from
     * AccountManager.
     */
    private int historySize = 0;
    public void onCreate(){

        loginHistories = AccountManager.getInstance().getLoginHistory();
        if (null != loginHistories) {
            historySize = loginHistories.size();
        }

        if (null != AccountManager.getInstance().getFpUser()) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);

        thisView = new HistoryLoginView(FunSdk.getActivity(), loginHistories, PAGE_ID);
        FunViewManager.showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());

        thisView.setHistoryListener(new HistoryLoginView.OnHistoryListener() {
            @Override
            public void onSelectLogin(LoginHistory loginHistory) {
                if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST){
                    guestLogin();
                } else {

                    // Each non-guest entry signs in with the session saved for it, under its own
                    // login type.
                    FPAccountAPI.sessionLogin(loginHistory.type, loginHistory.session, (result) -> {

                        if (result.code == 0) {

                            AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                            CallbackManager.getInstance().callLoginSuccess((FPUser) result.data);
                            FunViewManager.closeView("fp-user-center", PAGE_ID);

                        } else if (result.code == ConstantInternal.Code.HTTP_SESSION_INVALID) { //SESSION过期
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                            UIManager.getInstance().showLoginView();
                            FPToast.show(result.msg, false);
                        } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) { //GUID被封
                            FPToast.show(result.msg, false);
                        } else {
                            FPToast.show(result.msg, false);
                        }
                        // Logged for every session attempt, with the history entry's fpUid, and
                        // marked success only when the code is 0.
                        BIUtils.clickLogin(String.valueOf(loginHistory.fpUid), "session", pageType,
                                (result.code == 0) ? "success" : "fail", result.msg);
                    });
                }
            }

            @Override
            public void onNewAccount() {
                thisView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                UIManager.getInstance().showLoginView();
            }

            @Override
            public void deleteAccount(long fpId) {
                // Example: with three entries, the third delete brings historySize to 0 and the
                // page switches to the main login view; AccountManager is told about each delete
                // before the check.
                historySize--;
                AccountManager.getInstance().deleteHistoryAccount(fpId);

                if (historySize == 0){
                    thisView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                    UIManager.getInstance().showLoginView();
                }
            }

            @Override
            public void onToolbarClosed() {
                // Toolbar close animates out, removes the page and reports a cancelled login.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });
    }
}
