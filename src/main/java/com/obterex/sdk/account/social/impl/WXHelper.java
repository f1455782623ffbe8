/*
 * Adapts WeChat login from the social plugin's WeChatHelper to the social-login interface, as one
 * shared instance. init marks it ready only when the WeChat classes exist and a config object is
 * given, and forwards that config to the plugin. auth maps the plugin's callback codes: 0 gives
 * code 1 with access token, openId and nickname, plus the union ID wrapped in socialData; 2 gives
 * E_USER_CANCEL_AUTH; anything else gives E_AUTH_FAILED. The plugin's message is passed through in
 * each case. isInstallWX asks the plugin only after init, and logout does nothing.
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
import com.obterex.sdk.plugin.social.share.WeChatHelper;

import org.json.JSONObject;

public class WXHelper implements ISocialLogin {


    private static WXHelper sHelper;
    /**
     * Set true only by a successful init; auth and isInstallWX check it.
     */
    private boolean isInit = false;

    public static synchronized WXHelper getInstance(){
        if (sHelper == null){
            sHelper = new WXHelper();
        }
        return sHelper;
    }

    private WXHelper()
    {
        FunLog.i("********** WeChatHelper **********");
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT;
    }


    @Override
    public void init(JSONObject pathKeyJson) {
        FunLog.i("WeChatHelper init");
        // 检测SDK是否可用
        if (FPCheckClass.isWeChatExist() && null != pathKeyJson) {
            WeChatHelper.getInstance().init(pathKeyJson);
            isInit = true;
        } else {
            FunLog.e("WeChatHelper init failed");
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        FunLog.e("WeChatHelper auth");
        // 检测SDK是否可用
        if(!isInit){
            // Not initialized: fails at once with a message asking the user to install WeChat.
            listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED,"请先安装微信").setData(null));
            return;
        }

        WeChatHelper.getInstance().login(new LoginCallback() {
            @Override
            public void callback(int resultCode, String errMsg, JSONObject retJsonObj) {
                // Code 0 is success. The result JSON's keys are read exactly as the plugin names
                // them, "access_token", "openId", "nickname" and "unionid".
                if(resultCode == 0){
                    SocialInfo object = new SocialInfo();
                    object.setSocialToken(FunJson.optString(retJsonObj, "access_token"));
                    // The union ID is not a SocialInfo field, so it travels in socialData as
                    // {"unionid": value}.
                    JSONObject unionId = new JSONObject();
                    FunJson.put(unionId,"unionid",FunJson.optString(retJsonObj,"unionid"));
                    object.setSocialData(unionId);
                    object.setSocialId(FunJson.optString(retJsonObj, "openId"));
                    object.setSocialName(FunJson.optString(retJsonObj, "nickname"));
                    FunLog.e("unionid++++:"+unionId);
                    listener.onResult(new FPResult<SocialInfo>(1,errMsg).setData(object));
                }else if(resultCode == 2){
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_USER_CANCEL_AUTH,errMsg).setData(null));
                }else{
                    listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED,errMsg).setData(null));
                }
            }
        });
    }

    /**
     * Returns false before init, without asking the plugin.
     */
    public boolean isInstallWX() {
        if(isInit) {
            return WeChatHelper.getInstance().isInstallWX();
        }
        return false;
    }

    @Override
    public void logout() {

    }

}
