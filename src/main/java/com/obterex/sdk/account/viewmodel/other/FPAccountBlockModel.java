/*
 * Shows an account-block notice carrying the given message and wires its two actions. The button
 * logs the user out, then fires the logout callback and closes the view. Closing the toolbar
 * animates the view out and closes every view in the "fp-user-center" group, not just this one.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.other.AccountBlockView;

public class FPAccountBlockModel {

    private Context context;
    private AccountBlockView thisView;
    private String msg;
    private static final String PAGE_ID = "fp_account_block";

    public FPAccountBlockModel(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    public void onCreate() {
        thisView = new AccountBlockView(FunSdk.getActivity(), "fp_account_block", msg);
        FunViewManager.showView(thisView);

        thisView.startAnimation(AnimationUtils.inFromRightAnimation());

        // 各种回调
        thisView.setOnAccountBlockListener(new AccountBlockView.OnAccountBlockListener() {
            @Override
            public void onClick() {
                // The local logout runs before the logout callback, so listeners are told only
                // after the account state has been cleared.
                AccountManager.getInstance().logout();
                CallbackManager.getInstance().callLogout();
                thisView.closeCurrentView();
            }

            @Override
            public void onToolbarClosed() {
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeAllView("fp-user-center");
            }
        });
    }
}
