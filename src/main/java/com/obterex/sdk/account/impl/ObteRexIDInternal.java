/*
 * Serves as the entry point of the account layer. init stores the build info and sandbox flag,
 * loads the server config (falling back to a cached copy), and sets up the sign-in helpers for the
 * game area. Most public methods then run their work inside checkInit, which answers at once once
 * initialised and otherwise retries the config fetch. guestLogin, login and loginUI attach the
 * caller's callback to CallbackManager, pass a fast-click check and a shared busy flag, and then
 * hand off to AccountManager. login and setInit read fpInfo, which only init assigns.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.social.impl.FacebookHelper;
import com.obterex.sdk.account.social.impl.GoogleHelper;
import com.obterex.sdk.account.social.impl.HuaweiHelper;
import com.obterex.sdk.account.social.impl.QHelper;
import com.obterex.sdk.account.social.impl.RichHelper;
import com.obterex.sdk.account.social.impl.WXHelper;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.viewmodel.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ObteRexIDInternal {
    //请求状态
    private boolean isInit = false;

    //游客/切换账号中不新开请求
    private boolean isFinishLoginAccount = true;

    /**
     * Gates switchAccountByNameAuthentication alone, so a switch and a login do not block each
     * other. It starts at true.
     */
    private Boolean isFinishSwitchAccount = true;

    public static boolean isSandbox = false;

    private FPInfo fpInfo;

    public interface OnCheckInitListener {
        void onResult(boolean isInit);
    }

    public void init( FPInfo fpInfo) {
        // A null argument is replaced by a default FPInfo, so fpInfo is non-null once init has
        // run.
        if (fpInfo == null) {
            this.fpInfo = new FPInfo();
        }else{
            this.fpInfo = fpInfo;
        }

        // The privacy agreement is taken as given for every game area except CN.
        this.fpInfo.isDefaultPrivacyAgree = this.fpInfo.gameArea != FPAccountAreaEnum.CN;

        this.checkHuawei(this.fpInfo);

        ConfigManager.getInstance().setBuildInfo(this.fpInfo);
        // This must run before anything reads ConstantInternal.Shared, whose preference names take
        // this flag on first use.
        ConfigManager.getInstance().setSandbox(this.fpInfo.isSandbox);

        FunLog.e("[AccountInternal|init]");
        Activity mActivity = FunSdk.getActivity();

        //从服务器拉取FP配置项
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            // Code 0 with data means a fresh config. Otherwise the cached config is used if there
            // is one. With neither, isInit stays false and the next checkInit repeats the fetch.
            FPAccountAPI.getConfig(result -> {
                if (result.code == 0 && result.data != null) {
                    // setConfig comes before setInit because setInit hands ConfigManager's current
                    // config to SocialFactory.
                    ConfigManager.getInstance().setConfig(result.data);
                    setInit(true);
                } else {
                    //不成功走缓存数据
                    FPConfig configCache = ConfigManager.getInstance().getFpConfigCache();
                    if (configCache == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(configCache);
                        setInit(true);
                    }
                }
            });
        } else {
            setInit(true);
        }

        // Language setup is skipped when there is no current activity or lang is null or empty.
        if (mActivity != null && this.fpInfo.lang != null && !this.fpInfo.lang.isEmpty()) {
            FunLanguageUtils.init(mActivity, this.fpInfo.lang);
        }

        // CN builds set up the QQ and WeChat helpers from socialConfig, and the Rich helper only
        // when richAuthId is non-empty. All other areas set up Google, Facebook and Huawei
        // instead.
        if (this.fpInfo.gameArea==FPAccountAreaEnum.CN){
            QHelper.getInstance().init(this.fpInfo.socialConfig.get("Q"));
            WXHelper.getInstance().init(this.fpInfo.socialConfig.get("WX"));
            if (!TextUtils.isEmpty(this.fpInfo.richAuthId)) {
                try {
                    JSONObject richAuthData = new JSONObject();
                    richAuthData.put("appId", this.fpInfo.richAuthId);
                    RichHelper.getInstance().init(richAuthData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else {
            // One object holding only clientId, taken from googleClientId, is passed to the
            // Google, Facebook and Huawei helpers alike.
            JSONObject googleAuthData = new JSONObject();
            try {
                googleAuthData.put("clientId", this.fpInfo.googleClientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (GoogleHelper.getInstance() != null) {
                GoogleHelper.getInstance().init(googleAuthData);
            }
            if (FacebookHelper.getInstance() != null) {
                FacebookHelper.getInstance().init(googleAuthData);
            }
            HuaweiHelper.getInstance().init(googleAuthData);
        }
    }

    /**
     * Turns Huawei login on only when the Huawei entry's useHuaweiLogin equals the string "1". A
     * missing key makes getString throw, which is caught here. Nothing in this method turns the
     * option off.
     */
    private void checkHuawei(FPInfo fpInfo){
        JSONObject huawei = fpInfo.socialConfig.get("Huawei");
        if(huawei!=null) {
            try {
                if("1".equals(huawei.getString("useHuaweiLogin"))){
                    HuaweiHelper.getInstance().setUseHuawei(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports true at once if already initialised. Otherwise it repeats init's fetch: fresh config
     * first, then cached config. Only with neither does it report false, leaving isInit false. The
     * listener may be null.
     */
    private void checkInit(OnCheckInitListener listener) {
        if (isInit) {
            if (listener != null) listener.onResult(true);
        } else {

            if (ConfigManager.getInstance().isNeedHttpRequest()) {
                FPAccountAPI.getConfig(result -> {
                    if (result.code == 0 && result.data != null) {
                        ConfigManager.getInstance().setConfig(result.data);
                        setInit(true);
                        if (listener != null) listener.onResult(true);
                    } else {
                        //不成功走缓存数据
                        FPConfig configCache = ConfigManager.getInstance().getFpConfigCache();
                        if (configCache == null) {
                            if (listener != null)
                                listener.onResult(false);
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                        } else {
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                            ConfigManager.getInstance().setConfig(configCache);
                            setInit(true);
                            if (listener != null) listener.onResult(true);
                        }
                    }
                });
            } else {
                setInit(true);
                if (listener != null) listener.onResult(true);
            }
        }
    }

    /**
     * 游客登陆
     *
     * @param fpLoginCallback 回调接口
     */
    public void guestLogin(FPLoginCallback fpLoginCallback) {
        // as login() does: the pages opened later (user centre, bind) report through it
        CallbackManager.getInstance().attachLoginCallback(fpLoginCallback);
        // The callback was attached above, even when this check turns the call away; a call turned
        // away gets no reply.
        if (FPClickUtils.isFastClick()||!isFinishLoginAccount){
            FunLog.e("[AccountInternal|guestLogin] fast click");
            return;
        }

        // Set before checkInit so that a second tap during the config fetch is refused. Every
        // branch below sets it back, including closeView and init failure.
        isFinishLoginAccount = false;
        checkInit(isSuccess -> {
            if (isSuccess) {
                AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
                    @Override
                    public void onSuccess(int i, FPResult<FPXUserData> result) {
                        fpLoginCallback.onGuestSuccess(result.data);
                        FunLog.d("FPAccountAPI.guestLogin(result==" + result);
                        isFinishLoginAccount = true;
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // isGuest is true for a failed guest login; the init failure branch below
                        // passes false.
                        fpLoginCallback.onFail(true, errorCode);
                        isFinishLoginAccount = true;
                    }

                    @Override
                    public void closeView() {
                        isFinishLoginAccount = true;
                    }
                });
            } else {
                isFinishLoginAccount = true;
                fpLoginCallback.onFail(false, FunApiCode.FAIL);
            }
        });
    }

    public void login(FPLoginCallback fpLoginCallback) {
        FunLog.e("[AccountInternal|login]");

        CallbackManager.getInstance().attachLoginCallback(fpLoginCallback);

        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|login] fast click");
            return;
        }

        isFinishLoginAccount = false;
        checkInit(isSuccess -> {
            if (isSuccess) {
                // AccountManager.login takes no callback here, and the flag is reset as soon as it
                // returns. The busy gate therefore covers the config check and this call, not the
                // login result.
                AccountManager.getInstance().login(fpInfo);
                isFinishLoginAccount = true;
            } else {
                isFinishLoginAccount = true;
                fpLoginCallback.onFail(false, FunApiCode.FAIL);
            }
        });

    }

    public void startNewGame(FPAccountVerifyCallback verifyCallback) {
        // The player UUID is refreshed first, even when the call then fails because no user is
        // signed in.
        DeviceUtils.refreshPlayerUUID();

        FPUser tempAccount = AccountManager.getInstance().getFpUser();
        // The user's FPX sessionKey is needed; without it the caller gets CODE_VERIFY_VIEW_FAIL
        // (-30000) and no request is made.
        if (tempAccount != null && tempAccount.fpxUserData != null) {
            FPXAPI.startNewGame(true, tempAccount.fpxUserData.sessionKey, (result) -> {
                // Here code 1 means success, unlike the config fetch, where 0 does. The logout
                // callbacks run first, then the last login type is stored as guest and the
                // returned user is saved as current. Only after that is verifyCallback told.
                if (result.code == 1) {
                    //登出
                    CallbackManager.getInstance().callLogout();
                    FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_GUEST);
                    //save current user profile
                    AccountManager.saveCurrentAccount(result.data);
                    verifyCallback.onSuccess(result.data);
                } else {
                    verifyCallback.onFail(result.code);
                }
            });
        } else {
            verifyCallback.onFail(ConstantInternal.Code.CODE_VERIFY_VIEW_FAIL);
        }
    }

    public void loginUI(FPLoginCallback fpLoginCallback) {
        FunLog.e("[AccountInternal|login]");

        CallbackManager.getInstance().attachLoginCallback(fpLoginCallback);

        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        isFinishLoginAccount = false;
        checkInit(isSuccess -> {
            if (isSuccess) {
                AccountManager.getInstance().loginUi();
            } else {
                // Init failure is reported through CallbackManager with ERROR_CODE_NO_INIT, rather
                // than by calling fpLoginCallback directly.
                CallbackManager.getInstance().callLoginFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
            }
            isFinishLoginAccount = true;
        });
    }

    /**
     * 注册回调 账号绑定结果，以及账号被踢的逻辑
     */
    public void setAccountDelegate(FPXDelegate fpxDelegate) {
        CallbackManager.getInstance().attachFPXDelegate(fpxDelegate);
    }

    /**
     * 登出FP登录方式
     */
    public void logout() {
        AccountManager.getInstance().logout();
    }

    public void openUserCenter() {
        FunLog.d("[AccountInternal|openUserCenter]");

        // This method is gated only by the fast-click check, not by the login busy flag. If init
        // fails, no view opens and no one is told.
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|openUserCenter] fast click");
            return;
        }

        checkInit(isSuccess -> {
            if (isSuccess) {
                UIManager.getInstance().showUserCenterView();
            }
        });
    }

    public void thirdLogin(ConstantInternal.LoginType loginType, FPLoginCallback fpLoginCallback) {
        CallbackManager.getInstance().attachLoginCallback(fpLoginCallback);
        // No fast-click, busy or init check applies here; the social login starts straight away.
        AccountManager.getInstance().socialLoginWithType(loginType, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser data) {
                // The user goes through loginSuccess, with a null first argument, before
                // fpLoginCallback hears of it.
                AccountManager.getInstance().loginSuccess(null, data);
                fpLoginCallback.onSuccess(data);
            }

            @Override
            public void onFail(int errorCode) {
                // The failure is recorded as a BI finish event with the error code as text, then
                // reported with isGuest false.
                BIUtils.clickFPXLoginFinish("", "fp", false, String.valueOf(errorCode));
                fpLoginCallback.onFail(false, errorCode);
            }
        });
    }

    public void closeAllView() {
        FunViewManager.closeAllView(ConstantInternal.ViewGroup.GROUP_ID);
    }

    /**
     * Each call also reruns SocialFactory.init with fpInfo and the config now held by
     * ConfigManager, so the config must be stored first. Every caller in this class passes true.
     */
    private void setInit(boolean isInit) {
        this.isInit = isInit;
        SocialFactory.init(fpInfo, ConfigManager.getInstance().getConfig());
    }

    public void switchAccountByNameAuthentication(FPLoginCallback fpLoginCallback) {
        // Each call attaches a new wrapper that forwards all four callbacks to fpLoginCallback. It
        // is attached before the busy check, so a refused call still attaches it.
        CallbackManager.getInstance().attachLoginCallback(new FPLoginCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                fpLoginCallback.onSuccess(fpUser);
            }

            @Override
            public void onGuestSuccess(FPXUserData data) {
                fpLoginCallback.onGuestSuccess(data);
            }

            @Override
            public void onFail(Boolean isGuest, int code) {
                fpLoginCallback.onFail(isGuest, code);
            }

            @Override
            public void onLogout() {
                fpLoginCallback.onLogout();
            }
        });

        if (!isFinishSwitchAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        isFinishSwitchAccount = false;
        FunLog.e("[AccountInternal|switchAccount]");
        // When init fails, isFinishSwitchAccount is cleared and the failure is reported.
        checkInit(isSuccess -> {
            if (isSuccess) {
                AccountManager.getInstance().loginUi();
            } else {
                fpLoginCallback.onFail(false, FunApiCode.FAIL);
            }
            isFinishSwitchAccount = true;
        });
    }

    /**
     * 升级guest账号
     */
    public void upgrade(String type, FPAccountVerifyCallback verifyCallback) {
        // When init fails, the failure is reported to verifyCallback.
        checkInit(isSuccess -> {
            if (isSuccess) {
                ConstantInternal.LoginType loginType = null;
                // Matching is exact and case-sensitive. "QQ" is upper case while the other keys
                // are lower case, and "mobile" maps to the phone type. Any unmatched string leaves
                // loginType null, and that null is still passed on below.
                switch (type) {
                    case "facebook":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK;
                        break;
                    case "line":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_LINE;
                        break;
                    case "mobile":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE;
                        break;
                    case "google":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE;
                        break;
                    case "twitter":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW;
                        break;
                    case "email":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
                        break;
                    case "wechat":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT;
                        break;
                    case "QQ":
                        loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ;
                        break;
                    default:
                        break;
                }
                BindAccountManager.getInstance().upgrade(loginType, verifyCallback);
            } else {
                verifyCallback.onFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
            }
        });
    }

    public void deleteGuestAccount(String uuid) {
        // Runs without an init check. The delete callback is not passed here; it is registered
        // separately through attachDeleteAccountCallback.
        AccountManager.getInstance().deleteGuestAccount(uuid);
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback deleteCallback) {
        CallbackManager.getInstance().attachDeleteAccountCallback(deleteCallback);
    }
}
