/*
 * Runs carrier one-tap login instead of a social auth. It is not an ISocialLogin, and it reports
 * through CallbackManager rather than a listener. init needs the rich-auth classes and a config
 * object, then hands the config to RichAuthHelper. auth asks RichAuthHelper for a token. On code 0
 * it exchanges the token and carrier through FPAccountAPI.quickLogin; code 2 reports a cancel and
 * closes the user-center views; other codes are only logged. quickLogin turns the server result
 * into account state, toasts, callbacks and analytics events.
 */
package com.obterex.sdk.account.social.impl;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.FPCheckClass;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;

import org.json.JSONObject;

public class RichHelper {
    private static RichHelper sHelper;

    public static synchronized RichHelper getInstance(){
        if (sHelper == null){
            sHelper = new RichHelper();
        }
        return sHelper;
    }

    private RichHelper()
    {
        FunLog.i("********** RichHelper **********");
    }

    /**
     * Static and public, so the ready flag is shared through the class, not held per instance.
     */
    public static boolean isInit = false;

    public void init(JSONObject pathKeyJson) {
        FunLog.i("RichHelper init");
        // 检测SDK是否可用
        if (FPCheckClass.isRichAuthExist()  && null != pathKeyJson) {
            RichAuthHelper.getInstance().init(pathKeyJson);
            isInit = true;
        } else {
            FunLog.e("RichHelper init failed");
        }
    }

    public void auth() {
        FunLog.e("RichHelper auth");
        // Not initialized: the call is only logged, and no login callback is fired.
        if (!isInit) {
            FunLog.w("RichHelper int auth failed");
            return;
        }
        RichAuthHelper.getInstance().login((code, msg, retJsonObj) -> {
            if (code == 0) {
                // On success the plugin's JSON carries the token and a carrier number, which are
                // sent to the server unchanged.
                quickLogin(retJsonObj.optString("token"), retJsonObj.optInt("carrier"));
            } else if (code == 2) {
                // A cancel fires the login-cancel callback and closes every view under the
                // "fp-user-center" key.
                CallbackManager.getInstance().callLoginCancel();
                FunViewManager.closeAllView("fp-user-center");
            } else {
                FunLog.w("RichHelper auth failed" + msg + " ==code:" + code);
            }
        });
    }

    private void quickLogin(String authCode, int carrier) {
        FPAccountAPI.quickLogin((result) -> {

            // Code 0 from the server means login succeeded.
            if (result.code == 0) {
                // The user is stored in AccountManager before callLoginSuccess fires, so the
                // account state is already updated when callbacks run.
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                FPLoadingView.dismissView();

                CallbackManager.getInstance().callLoginSuccess((FPUser) result.data);
                BIUtils.richAuthFinish(true, "");
                FunViewManager.closeAllView("fp-user-center");

            } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);

                FunViewManager.closeAllView("fp-user-center");
                BIUtils.richAuthFinish(false, result.msg);

            } else {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                CallbackManager.getInstance().callLoginFail(result.code);
                BIUtils.richAuthFinish(false, result.msg);
            }

        }, authCode, carrier);
    }

}
