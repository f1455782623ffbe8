/*
 * Opens the pending-deletion tips page in the SDK web view over the current activity, registering
 * the caller's callback first so that the page's close reports to it.
 */
package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.view.ShowHtmlView;

/**
 * Tips for an account waiting for its deletion: the page at baseUrl for that account, in the
 * SDK's web view. The callback is given when the page closes, as for the delete-account page.
 */
public final class DeleteTipsView {

    private DeleteTipsView() {
    }

    public static void showView(String appId, String accountId, String baseUrl, OnDeleteCallback callback) {
        // Must come before show: the close calls DeleteCallbackManager.callback, which only finds
        // what was registered beforehand. With baseUrl B, appId 5 and accountId 9, the page loaded
        // is B?app_id=5&account_id=9&lang=<locale>&os=android.
        DeleteCallbackManager.getInstance().setDeleteCallback(callback);
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"),
                baseUrl + "?app_id=" + appId + "&account_id=" + accountId + "&lang=" + FunLanguageUtils.getLocaleLang() + "&os=android");
    }
}
