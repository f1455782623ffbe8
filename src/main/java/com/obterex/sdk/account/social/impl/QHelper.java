/*
 * Adapts QQ login from the social plugin's QQHelper to the social-login interface, as one shared
 * instance. init marks it ready only when the QQ classes exist and a config object is given, and
 * passes that config on to QQHelper. auth maps the plugin's callback codes: 0 gives code 1 with
 * accessToken, openId and nickname; 2 gives E_USER_CANCEL_AUTH; anything else gives E_AUTH_FAILED.
 * The plugin's message is passed through in each case. logout and isInstallQQ forward to the
 * plugin only after a successful init.
 */
package com.obterex.sdk.account.social.impl;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;
import com.obterex.sdk.account.utils.FPCheckClass;
import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.sdk.plugin.social.share.QQHelper;

import org.json.JSONObject;

public class QHelper implements ISocialLogin {

    private static QHelper sHelper;

    public static synchronized QHelper getInstance(){
        if (sHelper == null){
            sHelper=new QHelper();
        }
        return sHelper;
    }

    private QHelper()
    {
        FunLog.i("********** qqHelper **********");
    }


    /**
     * Set true only by a successful init; auth, logout and isInstallQQ all check it.
     */
    private boolean isInit = false;

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ;
    }

    @Override
    public void init(JSONObject pathKeyJson) {
        // 检测SDK是否可用
        if (FPCheckClass.isQQExist() && null != pathKeyJson) {
            QQHelper.getInstance().init(pathKeyJson);
            isInit = true;
        } else {
            FunLog.e("qq is not exist");
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        if(!isInit){
            // Not initialized: fails at once with a message asking the user to install QQ.
            listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, "请先安装QQ").setData(null));
            return;
        }

        QQHelper.getInstance().login(new LoginCallback() {
            @Override
            public void callback(int resultCode, String errMsg, JSONObject retJsonObj) {
                FunLog.i("qq login code = " + resultCode + " msg = " + errMsg);
                // Code 0 is success. The three fields are read from the plugin's result JSON under
                // these exact keys.
                if (resultCode == 0) {
                    SocialInfo object = new SocialInfo();
                    object.setSocialToken(FunJson.optString(retJsonObj, "accessToken"));
                    object.setSocialId(FunJson.optString(retJsonObj, "openId"));
                    object.setSocialName(FunJson.optString(retJsonObj, "nickname"));
                    listener.onResult(new FPResult<SocialInfo>(1, errMsg).setData(object));
                } else if (resultCode == 2) {
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_USER_CANCEL_AUTH, errMsg).setData(null));
                } else {
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, errMsg).setData(null));
                }
            }
        });


    }

    @Override
    public void logout() {
        if(isInit) {
            QQHelper.getInstance().logout();
        }
    }

    /**
     * Returns false before init, without asking the plugin.
     */
    public boolean isInstallQQ() {
        if(isInit) {
            return QQHelper.getInstance().isInstallQQ();
        }
        return false;
    }

}
