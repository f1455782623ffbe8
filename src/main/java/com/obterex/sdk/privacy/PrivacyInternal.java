/*
 * Holds the privacy state behind FPPrivacy in one shared instance. The attach values live in
 * public fields; the document URLs, consent result, last check time and agreement version live in
 * preferences. checkPrivacy answers from the cached consent or shows PrivacyTipsView. When no
 * check time is stored, or the last one is at least a day old, it also posts to the remote privacy
 * endpoint. The reply refreshes the stored URLs and, when the agreement version grows, clears the
 * cached consent so the next check asks again. The goto methods show a stored URL in ShowHtmlView,
 * and most fall back to a fixed page.
 */
package com.obterex.sdk.privacy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.delete_account.DeleteAccountAPI;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import java.util.Map;

import org.json.JSONObject;

public class PrivacyInternal {
    /**
     * Preference keys for the five document URLs, written by setDefaultUrl and the remote check
     * and read by the goto methods and the params form of checkPrivacy.
     */
    private static final String Key_Sp_Privacy_Policy = "Key_Sp_Privacy_Policy";
    private static final String Key_Sp_User_Agreement = "Key_Sp_User_Agreement";
    private static final String Key_Sp_Children_Agreement = "Key_Sp_Children_Agreement";
    private static final String Key_Sp_ThirdSDK_Agreement = "Key_Sp_ThirdSDK_Agreement";
    private static final String Key_Sp_Secrecy_Agreement = "Key_Sp_Secrecy_Agreement";
    /**
     * Cache keys for the time of the last remote check in milliseconds, the last agreement version
     * seen, and whether the user accepted.
     */
    private static final String KEY_CACHE_PRIVACY_DATE = "FP__CACHE_PRIVACY_DATE";
    private static final String KEY_CACHE_PRIVACY_VERSION = "FP__CACHE_PRIVACY_VERSION";
    private static final String KEY_CACHE_PRIVACY_RESULT = "FP__CACHE_PRIVACY_RESULT";
    /**
     * Shared instance used by FPPrivacy; the package-private constructor keeps other packages from
     * creating more.
     */
    public static final PrivacyInternal Impl = new PrivacyInternal();
    public String mAppId;
    public String mBaseUrl;
    /**
     * Set to the same fixed value by each attach and sent as pkg_channel in the remote check.
     */
    public String mPkgChannel;
    public String mChannelId;
    public String mSubChannelId;
    public String mPackageId;
    /**
     * Sent as company_id in the remote check; only the six-argument attach sets it.
     */
    public String mCompanyId;

    PrivacyInternal() {
    }

    /**
     * Overwrites only the app id, base URL and package channel, so the channel fields keep the
     * values from any earlier attach.
     */
    public void attach(String app_id, String baseUrl) {
        this.mAppId = app_id;
        this.mBaseUrl = baseUrl;
        this.mPkgChannel = "golbal_android";
    }

    public void attach(String app_id, String baseUrl, String channelId, String subChannelId, String packageId) {
        this.mAppId = app_id;
        this.mBaseUrl = baseUrl;
        this.mPkgChannel = "golbal_android";
        this.mChannelId = channelId;
        this.mSubChannelId = subChannelId;
        this.mPackageId = packageId;
    }

    public void attach(String app_id, String baseUrl, String channelId, String subChannelId, String packageId, String companyId) {
        this.mAppId = app_id;
        this.mBaseUrl = baseUrl;
        this.mPkgChannel = "golbal_android";
        this.mChannelId = channelId;
        this.mSubChannelId = subChannelId;
        this.mPackageId = packageId;
        this.mCompanyId = companyId;
    }

    /**
     * Writes only these two URLs; the children, third-party and secrecy keys keep what was stored
     * before.
     */
    public void setDefaultUrl(String url_policy, String url_protocol) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, url_policy);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, url_protocol);
    }

    public void setDefaultUrl(String url_policy, String url_protocol, String url_children, String url_thirdSDK, String url_secrecy) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, url_policy);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, url_protocol);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, url_children);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, url_thirdSDK);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, url_secrecy);
    }

    /**
     * The answer comes from the cache first. Without a stored acceptance, the tips view is shown
     * and its choice is cached and reported; otherwise true is reported at once. The remote check
     * that follows only changes stored state, so a new agreement version takes effect on the next
     * call, not this one.
     */
    void checkPrivacy(final FPCallback fpCallback) {
        if (!FunSPref.getBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT)) {
            showPrivacyTipsView(fpCallback);
        } else {
            backResult(fpCallback, true);
        }
        final long lastCheckDate = FunSPref.getLong(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_DATE);
        final long now = System.currentTimeMillis();
        // 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int. A stored date of 0 counts
        // as never checked.
        if (0 == lastCheckDate || now - lastCheckDate >= 24 * 60 * 60 * 1000) {
            checkRemoteVersion(new ResultCallback() {
                @Override
                public void onResult(FPPrivacyResult<Integer> result) {
                    // The date is saved on failure too (code -1000), so a failed request is not
                    // retried for another day.
                    FunSPref.putLong(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_DATE, now);
                    int version = FunSPref.getInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION);
                    // Example: a stored version of 3 and a remote id of 4 clear the consent and
                    // store 4, so the next call shows the tips view again. With a stored 0, the 4
                    // is only recorded. A remote id of 4 again changes nothing.
                    if (result.code == 0 && result.data != null
                            && result.data > version) {
                        // a newer version asks for consent again, unless no version was stored yet
                        if (version != 0) {
                            FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, false);
                        }
                        FunSPref.putInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION, result.data);
                    }
                }
            });
        }
    }

    /**
     * Opens one stored document chosen by the "type" entry. Types are compared with equals, so a
     * non-String value or an unknown type falls back to the consent flow. Unlike the goto methods,
     * this path has no fixed fallback URL.
     */
    void checkPrivacy(FPCallback fpCallback, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            checkPrivacy(fpCallback);
            return;
        }
        FunLog.d("params.get(\"type\"):" + params.get("type"));
        String title;
        String url;
        if ("privacy_policy".equals(params.get("type"))) {
            title = FunResUtil.getString("fp_privacy_policy__privacy_policy");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy);
        } else if ("user_agreement".equals(params.get("type"))) {
            title = FunResUtil.getString("fp_privacy_policy__user_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_User_Agreement);
        } else if ("children_agreement".equals(params.get("type"))) {
            title = FunResUtil.getString("fp_privacy_policy__child_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Children_Agreement);
        } else if ("third_agreement".equals(params.get("type"))) {
            title = FunResUtil.getString("fp_privacy_policy__third_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement);
        } else if ("secrecy_agreement".equals(params.get("type"))) {
            title = FunResUtil.getString("fp_privacy_policy__secrecy_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement);
        } else {
            checkPrivacy(fpCallback);
            return;
        }
        FunLog.d("PrivacyUrl:" + url);
        gotoPrivacyPolicy(url, title);
    }

    private void showPrivacyTipsView(final FPCallback fpCallback) {
        // The view's answer goes through backResult, so an accept or a decline is cached as the
        // consent result.
        PrivacyTipsView.show(FunSdk.getActivity(), result -> backResult(fpCallback, result));
    }

    /**
     * Caches the result before posting, so the stored consent is already updated when fpCallback
     * runs on the UI thread. A cached false leads to the tips view again on the next check.
     */
    private void backResult(final FPCallback fpCallback, boolean result) {
        FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, result);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                fpCallback.onResult(result);
            }
        });
    }

    interface ResultCallback {
        void onResult(FPPrivacyResult<Integer> result);
    }

    /**
     * Posts the app id, package channel, platform, language and company id to the privacy
     * endpoint, and reports through callback in both branches. Success gives the reply code and
     * data id; failure gives code -1000 with the exception message.
     */
    private void checkRemoteVersion(final ResultCallback callback) {
        String lang = FunLanguageUtils.getLocaleLang();
        JSONObject body = new JSONObject();
        FunJson.put(body, "app_id", mAppId);
        FunJson.put(body, "pkg_channel", mPkgChannel);
        FunJson.put(body, "os", "android");
        FunJson.put(body, "lang", lang);
        FunJson.put(body, "company_id", mCompanyId);
        FunHttpHelper.send(DeleteAccountAPI.buildAccountRequest("/api/privacy/privacy", body), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[PrivacyController] response: [{0}]", response.bodyString());
                // parse response body
                final JSONObject json = response.bodyJson();
                // A missing "code" becomes -1, which checkPrivacy treats like any failure, so the
                // stored version stays unchanged.
                int code = FunJson.optInt(json, "code", -1);
                String msg = FunJson.optString(json, "msg");
                final JSONObject data = FunJson.optJObject(json, "data");
                int id = FunJson.optInt(data, "id");
                final String url_Protocol = FunJson.optString(data, "user_agreement_link");
                final String url_Privacy = FunJson.optString(data, "privacy_agreement_link");
                final String url_Children = FunJson.optString(data, "children_agreement_link");
                final String url_ThirdSDK = FunJson.optString(data, "third_agreement_link");
                final String url_secrecy = FunJson.optString(data, "secrecy_agreement_link");
                // Only non-empty links overwrite stored URLs, so a reply without a given link
                // keeps the earlier URL for that document.
                if (!url_Protocol.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, url_Protocol);
                }
                if (!url_Privacy.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, url_Privacy);
                }
                if (!url_Children.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, url_Children);
                }
                if (!url_ThirdSDK.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, url_ThirdSDK);
                }
                if (!url_secrecy.isEmpty()) {
                    FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, url_secrecy);
                }
                FPPrivacyResult<Integer> result = new FPPrivacyResult<Integer>(code, msg);
                result.setData(id);
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.w("[PrivacyController] get remote version failed, {0}", exception.httpInfo(), exception);
                // invoke callback
                FPPrivacyResult<Integer> result = new FPPrivacyResult<Integer>(-1000, exception.getMessage());
                callback.onResult(result);
            }
        });
    }

    /**
     * Used by the params form of checkPrivacy; the caller supplies both the title and the stored
     * URL.
     */
    void gotoPrivacyPolicy(String url, String title) {
        if (url != null && url.isEmpty()) {
            FunLog.e("gotoPrivacyPolicy url is null");
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    /**
     * Prefers the stored policy URL and uses a fixed page when none is stored or the stored one is
     * empty; the other agreement pages follow the same pattern.
     */
    void gotoPrivacyPolicy() {
        String title = FunResUtil.getString("fp_privacy_policy__privacy_policy");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, "");
        FunLog.d("gotoPrivacyPolicy:" + url);
        if (url.isEmpty()) {
            url = "https://www.agreements.example/privacy-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoUserAgreement() {
        String title = FunResUtil.getString("fp_privacy_policy__user_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_User_Agreement, "");
        FunLog.d("gotoUserAgreement:" + url);
        if (url.isEmpty()) {
            url = "https://www.agreements.example/terms-conditions.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoChildren() {
        String title = FunResUtil.getString("fp_privacy_policy__child_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.agreements.example/children-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoThirdSDK() {
        String title = FunResUtil.getString("fp_privacy_policy__third_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.agreements.example/information-list.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    /**
     * Unlike the other goto methods, there is no fixed fallback here: with no stored secrecy URL,
     * nothing is shown.
     */
    void gotoSecrecyAgree() {
        String title = FunResUtil.getString("fp_privacy_policy__secrecy_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, "");
        if (url.isEmpty()) {
            return;
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    /**
     * True once a non-empty secrecy URL is stored, either by the five-argument setDefaultUrl or by
     * the remote check.
     */
    public boolean hasSecrecy(){
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, "");
        return !url.isEmpty();
    }

}
