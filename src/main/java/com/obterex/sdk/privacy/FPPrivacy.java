/*
 * Static entry point for the privacy features, passing nearly every call to the shared
 * PrivacyInternal.Impl instance. One of the attach overloads has to run first: it stores the app
 * identity and base URL there and initializes the H5 SDK with the current activity. The two
 * account methods return quietly while that base URL is null or empty. The consent flow and the
 * document pages read URLs that setDefaultUrl or the remote version check have saved in
 * preferences.
 */
package com.obterex.sdk.privacy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy.delete_account.DeleteTipsView;
import com.obterex.sdk.privacy.delete_account.OnDeleteCallback;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import java.util.Locale;
import java.util.Map;

public final class FPPrivacy {
    public static final String VIEW_GROUP = FPPrivacy.class.getName();

    static {
        // Runs once, when the class is first initialized, so the version line is logged before any
        // method here does its work.
        FunLog.logVersion("fp.privacy", "1.11.0", "2.11.1", "2416d83d3ed186b3faad08f766158420ac9f1702");
    }

    /**
     * Minimal setup: the channel, sub-channel, package and company fields keep whatever an earlier
     * attach left in them, which is null on a first call.
     */
    public static void attach(String appId, String baseUrl) {
        PrivacyInternal.Impl.attach(appId, baseUrl);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId) {
        PrivacyInternal.Impl.attach(appId, baseUrl, channelId, subChannelId, packageId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void attach(String appId, String baseUrl, String channelId, String subChannelId, String packageId, String companyId) {
        PrivacyInternal.Impl.attach(appId, baseUrl, channelId, subChannelId, packageId, companyId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void setDefaultUrl(String url_policy, String url_protocol) {
        PrivacyInternal.Impl.setDefaultUrl(url_policy, url_protocol);
    }

    public static void setDefaultUrl(String url_policy, String url_protocol, String url_children, String url_thirdSDK) {
        // The secrecy URL is stored as an empty string. That makes hasSecrecy false and
        // gotoSecrecyAgree do nothing until the remote check supplies a non-empty link.
        PrivacyInternal.Impl.setDefaultUrl(url_policy, url_protocol, url_children, url_thirdSDK, "");
    }

    public static void setDefaultUrl(String url_policy, String url_protocol, String url_children, String url_thirdSDK, String url_secrecy) {
        PrivacyInternal.Impl.setDefaultUrl(url_policy, url_protocol, url_children, url_thirdSDK, url_secrecy);
    }

    /**
     * Shows the consent dialog unless consent is already cached, then reports the result on the UI
     * thread.
     */
    public static void openPrivacy(FPCallback fpCallback) {
        PrivacyInternal.Impl.checkPrivacy(fpCallback);
    }

    /**
     * With a "type" entry such as "user_agreement", this opens that stored document instead of the
     * consent flow; null, empty or unknown params fall back to the consent flow.
     */
    public static void openPrivacy(FPCallback fpCallback, Map<String, Object> params) {
        PrivacyInternal.Impl.checkPrivacy(fpCallback, params);
    }

    public static void openPrivacyPolicy() {
        PrivacyInternal.Impl.gotoPrivacyPolicy();
    }

    public static void gotoChildren() {
        PrivacyInternal.Impl.gotoChildren();
    }

    public static void gotoThirdSDK() {
        PrivacyInternal.Impl.gotoThirdSDK();
    }

    public static void gotoSecrecyAgree(){
        PrivacyInternal.Impl.gotoSecrecyAgree();
    }

    public static void openUserAgreement(){
        PrivacyInternal.Impl.gotoUserAgreement();
    }

    /**
     * Opens the account deletion page in an HTML view, appending the attach values, the session
     * token, the device country, device id and language as query parameters. If attach has not set
     * a base URL, it returns without opening anything or calling the callback. The callback is
     * registered with DeleteCallbackManager before the page opens.
     */
    public static void deleteAccountWithAccount(String token, final OnDeleteCallback onDeleteCallback) {
        final String baseUrl = PrivacyInternal.Impl.mBaseUrl;
        if (baseUrl == null || baseUrl.isEmpty()) {
            return;
        }
        // Example: base B and app id 7 start as "B?app_id=7", and each later parameter is joined
        // with "&". A field that attach never set is concatenated as the text "null".
        String finalUrl = baseUrl + "?app_id=" + PrivacyInternal.Impl.mAppId;
        finalUrl = finalUrl + "&channel_id=" + PrivacyInternal.Impl.mChannelId;
        finalUrl = finalUrl + "&sub_channel_id=" + PrivacyInternal.Impl.mSubChannelId;
        finalUrl = finalUrl + "&package_id=" + PrivacyInternal.Impl.mPackageId;
        finalUrl = finalUrl + "&session_key=" + token;
        finalUrl = finalUrl + "&country_code=" + Locale.getDefault().getCountry();
        finalUrl = finalUrl + "&device_id=" + FunDevice.getDeviceId();
        finalUrl = finalUrl + "&lang=" + FunLanguageUtils.getLocaleLang();
        finalUrl = finalUrl + "&os=android";
        DeleteCallbackManager.getInstance().setDeleteCallback(onDeleteCallback);
        // the full url carries the session key, so only the base is logged
        FunLog.d("[DeleteAccount] url:" + baseUrl);
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"), finalUrl);
    }

    /**
     * Only the attached base URL is checked here; the tips view receives the appId and baseUrl
     * passed to this method, not the attached ones.
     */
    public static void showRelieveAccountWithAccountId(String appId, String accountId, String baseUrl, final OnDeleteCallback onDeleteCallback) {
        if (PrivacyInternal.Impl.mBaseUrl == null || PrivacyInternal.Impl.mBaseUrl.isEmpty()) {
            FunLog.d("[FPPrivacy] must init!");
            return;
        }
        DeleteTipsView.showView(appId, accountId, baseUrl, onDeleteCallback);
    }

}
