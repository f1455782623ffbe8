/*
 * Shows the guest-login error page and retries guest login when it is clicked: the click closes
 * the page, shows the loading view and calls AccountManager.guestLogin. A successful retry passes
 * the guest data to CallbackManager, and each callback, including closeView, dismisses the loading
 * view.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.GuestLoginErrorView;

public class FPGuestLoginErrorModel {

    private Context context;
    private static final String PAGE_ID = "fp_login_guest_error";
    public FPGuestLoginErrorModel(Context context){
        this.context = context;
    }

    public void onCreate(){

        GuestLoginErrorView guestLoginErrorView = new GuestLoginErrorView(context);
        FunViewManager.showView(guestLoginErrorView);

        // The whole view acts as the retry button; it is closed before the request and nothing
        // here reopens it, so a failed retry ends with only the loading view dismissed.
        guestLoginErrorView.setOnClickListener((v)->{
            guestLoginErrorView.closeCurrentView();

            FPLoadingView.showView();


            AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
                @Override
                public void closeView() {

                    FPLoadingView.dismissView();
                }

                @Override
                public void onSuccess(int code, FPResult<FPXUserData> result) {
                    CallbackManager.getInstance().callGuestLoginSuccess(result.data);
                    FPLoadingView.dismissView();
                }

                @Override
                public void onFail(int code) {
                    FPLoadingView.dismissView();

                }
            });
        });
    }
}
