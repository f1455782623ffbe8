/*
 * Holds the page id shared by login screens and runs the guest-login flow that subclasses reuse.
 * It records the chosen login way, shows the loading view and asks AccountManager for a guest
 * login. On success it closes the page named by PAGE_ID inside "fp-user-center" and hands the
 * guest data to CallbackManager.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.FPLoadingView;

public class FPBaseLoginModel {

    /**
     * Empty until a subclass calls setPageId in its constructor; guestLogin closes the view under
     * this id, so it must be set before login starts.
     */
    public String PAGE_ID = "";
    private Context context;
    public void setPageId(String pageId){
        PAGE_ID = pageId;
    }

    public FPBaseLoginModel(Context context){
        this.context = context;
    }

    public void onCreate(){

    }

    public void guestLogin() {
        BIUtils.selectLoginWay("tourist_login");
        FPLoadingView.showView();

        AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
            @Override
            public void closeView() {
                FPLoadingView.dismissView();

                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onSuccess(int code, FPResult<FPXUserData> result) {
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callGuestLoginSuccess(result.data);
                FPLoadingView.dismissView();
            }

            @Override
            public void onFail(int code) {
                FPLoadingView.dismissView();
            }
        });
    }
}
