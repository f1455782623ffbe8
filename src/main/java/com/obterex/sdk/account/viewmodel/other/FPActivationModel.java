/*
 * Shows the activation-code page and handles its three actions. Cancel closes the page, logs out
 * and reopens the login UI. Close cancels the login. Submit stores the entered code on
 * AccountManager and tracks it, and leaves the page open.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.other.ActivationView;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

public class FPActivationModel {

    private Context context;
    /**
     * groupId and viewId are used both to build the view and to close it in closedView, so they
     * must stay in step.
     */
    private String groupId = "platform";
    private String viewId = "PlatformActivationView";

    public FPActivationModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        ActivationView activationView = new ActivationView(FunSdk.getActivity(), groupId, viewId);
        FunViewManager.showView(activationView);

        activationView.setOnCancelListener(view -> {
            closedView();
            AccountManager.getInstance().logout();
            AccountManager.getInstance().loginUi();
        });
        // The cast fixes the lambda's target type as View.OnClickListener.
        activationView.setOnCloseListener((View.OnClickListener) v -> {
            closedView();
            CallbackManager.getInstance().callLoginCancel();
        });
        activationView.setOnSubmitListener(mActivationCode -> {
            // If tracking fails, the exception is caught and printed, so it does not escape the
            // submit listener; the code stays stored even if tracking throws.
            try {
                AccountManager.getInstance().mActivationCode = mActivationCode;
                Map map = new HashMap<>();
                map.put("action", "activation");
                map.put("code", mActivationCode);
                FunLogAgent.getInstance().track("activation_code_page", "core", map);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Clears the stored activation code to an empty string before closing, so a later flow does
     * not pick up a code from a page that was left.
     */
    public void closedView() {
        AccountManager.getInstance().mActivationCode = "";
        FunViewManager.closeView(groupId, viewId);
    }
}
