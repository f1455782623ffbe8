/*
 * Opens the user-center privacy page for the signed-in user and hands its two agreement links to
 * FPHelper with the stored context. Back and close both animate the page out: back closes only
 * this page by its id within "fp-user-center", and close shuts the whole group. With no signed-in
 * user nothing is shown and only a warning is logged.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.AccountPrivacyView;

public class FPAccountPrivacyModel {
    private static final String PAGE_ID = "fp_user_center_account_privacy";
    private AccountPrivacyView thisView;
    private Context context;
    private String fpUid = "0";

    public FPAccountPrivacyModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            thisView = new AccountPrivacyView(FunSdk.getActivity(), PAGE_ID);
            FunViewManager.showView(thisView);
            // Slide-in starts after showView, matching the slide-out used by both toolbar handlers
            // below.
            thisView.startAnimation(AnimationUtils.inFromRightAnimation());
            thisView.setAccountPrivacyView(new AccountPrivacyView.OnAccountPrivacyListener() {
                @Override
                public void openPrivacyAgreement() {
                    FPHelper.openPrivacyAgreement(context);
                }

                @Override
                public void openUserAgreement() {
                    FPHelper.openUserAgreement(context);
                }

                @Override
                public void onToolbarClosed() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    // Closes every view in the "fp-user-center" group, not only this page.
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

}
