/*
 * Connects the app to the FPPrivacy consent service and relays the user's answer.
 * attachBaseContext reads the company id and default document paths from the FPX config into
 * fields. init then passes those, with app and channel ids, to FPPrivacy and opens the consent
 * prompt, so attachBaseContext must run first. The agree or decline result goes to the listener
 * stored by init and out as a "privacy" event. deleteAccount asks the service to remove the
 * current session's account and, on success, clears local user data and reports a logout.
 */
package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.privacy.FPPrivacy;

import java.util.Map;

import org.json.JSONObject;

public final class ObterexPrivacy extends PrivacyTemplate {

    private static final ObterexPrivacy sInstance;

    static {
        FunLog.logVersion("fpx.privacy.global", "1.12.0", "2.12.0", "2bbbcf8b1222b24a176029aa079ec91d0e5ba5a8");
        // Created once when the class is first loaded, right after the version is logged;
        // getInstance only returns it.
        sInstance = new ObterexPrivacy();
    }

    public static ObterexPrivacy getInstance() {
        FunLog.v("---------- ObteRexPrivacyGlobal  ----------");
        return sInstance;
    }

    private OnPrivacyWrapperListener listener;
    private String companyId;
    private Config platformConfig;

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.v("---------- ObterexPrivacy | attachBaseContext ----------");
        // A fresh Config is made before the lookups so that, if they throw, init still sees a
        // non-null config with empty paths and skips the default URLs.
        platformConfig = new Config();
        try {
            // A missing company_id makes toString throw; the catch below then leaves companyId
            // null and the paths unread.
            this.companyId = BaseWrapperManager.getInstance().getFpxConfig("company_id").toString();
            JSONObject companyPrivacy = (JSONObject) BaseWrapperManager.getInstance().getFpxConfig("company_privacy");
            if (companyPrivacy != null) {
                platformConfig.defaultPrivacyPolicy = FunJson.optString(companyPrivacy, "privacy_path", "");
                platformConfig.defaultUserAgreement = FunJson.optString(companyPrivacy, "user_path", "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(OnPrivacyWrapperListener listener) {
        super.init(listener);
        this.listener = listener;
        FunLog.v("---------- ObteRexPrivacyGlobal | init ----------");
        FPPrivacy.attach(BaseWrapperManager.getInstance().getFpxConfig("app_id").toString(),
                BaseWrapperManager.getInstance().getHttpDomainUrl("privacy"),
                BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString(),
                BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString(),
                BaseWrapperManager.getInstance().getFpxConfig("package_id").toString(),
                companyId);

        // Defaults are set only when both paths are non-empty; a single path on its own is
        // ignored.
        if (platformConfig != null && !platformConfig.defaultUserAgreement.isEmpty() && !platformConfig.defaultPrivacyPolicy.isEmpty()) {
            FPPrivacy.setDefaultUrl(platformConfig.defaultPrivacyPolicy, platformConfig.defaultUserAgreement);
            FunLog.v("[ObteRexPrivacyGlobal | defaultPrivacyPolicy]:" + platformConfig.defaultPrivacyPolicy);
            FunLog.v("[ObteRexPrivacyGlobal | defaultPrivacyPolicy]:" + platformConfig.defaultUserAgreement);
        }

        // Shows the consent prompt as the last step of init, with no extra parameters.
        open(null);
    }

    public void open(Map<String, Object> params) {
        FunLog.v("---------- ObteRexPrivacyGlobal | open ----------");
        FPPrivacy.openPrivacy((boolean isAgree) -> {
            FunLog.i("[ObteRexPrivacyGlobal] isAgree:[{0}]", isAgree);
            // The listener is still null if open runs before init.
            if (null != listener) {
                listener.onNext(isAgree);
            }
            FPXEventHandler.buildEvent().setTag("privacy")
                    .put("isAgree", isAgree)
                    .post();
        }, params);
    }

    public void deleteAccount(Map<String, Object> params) {
        FPPrivacy.deleteAccountWithAccount(FPXData.getInstance().getUserData().sessionKey, code -> {
            // Only code 1 counts as success: user data is cleared, the log agent switches account,
            // and a platform logout with code 1 is reported; any other code is only logged.
            if (code == 1) {
                FPXData.getInstance().clear();
                FPXLogAgent.getInstance().switchAccount();
                BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", 1, "logout success", null);
            } else {
                FunLog.d("deleteAccount failed:" + code);
            }
        });
    }

    public boolean hasDeleteAccount(Map<String, Object> params) {
        return true;
    }

    @Override
    public String getName() {
        return "ObteRexPrivacyGlobal";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
