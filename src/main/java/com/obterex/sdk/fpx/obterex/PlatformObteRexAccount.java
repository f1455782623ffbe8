/*
 * Connects the ObteRexID account SDK and the KGHelpCenter support SDK to the PlatformTemplate
 * contract through one shared instance. attachBaseContext must run first: it parses the channel
 * config into platformConfig. init then uses platformConfig to configure ObteRexID, register
 * delegates and hooks, and start the help center. Every login path ends in fpLoginCallback.
 * Account logins are checked against the server in loginVerify before the game hears of them,
 * while guest logins are reported directly. The last login type is kept in shared preferences, and
 * help-center and account-info calls read the current user and game data from FPXData.
 */
package com.obterex.sdk.fpx.obterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fptickets.KGHelpCenter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.callback.RiskCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApiCode;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.view.PlatformTipsView;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformObteRexAccount extends PlatformTemplate {
    private static final PlatformObteRexAccount sInstance;
    static {
        // Runs once at class load and logs this module's version identifiers before the single
        // instance is created.
        FunLog.logVersion("fpx.platform.obterex-global", "1.15.0", "2.15.0", "f08e5cc0913988b30571ff4fcbd5e7835ecc71cb");
        sInstance = new PlatformObteRexAccount();
    }

    /**
     * Returns the instance built in the static initializer, so there is no lazy creation and no
     * locking.
     */
    public static PlatformObteRexAccount getInstance(){
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the object, and all mutable state lives in
     * this one instance.
     */
    private PlatformObteRexAccount(){

    }

    /**
     * Preference key for the last successful login type: LOGIN_TYPE_GUEST, LOGIN_TYPE_OBTEREX, or
     * absent, which is read as -1. getAccountInfo returns this value as account_type.
     */
    private static final String SP_LOGIN_TYPE_LAST = "SP_LOGIN_TYPE_LAST";
    /**
     * Preference flag set once init has copied the last login type into FunSPref storage, so that
     * copy happens at most once.
     */
    private static final String SP_IS_NEW = "SP_IS_NEW";
    private static final int LOGIN_TYPE_GUEST = 1;
    private static final int LOGIN_TYPE_OBTEREX = 2;

    /**
     * Filled by parseConfig. It stays null for a pay-only channel, yet the init steps and setLang
     * dereference it.
     */
    private Config platformConfig;

    /**
     * Captured from the activity stack during init. It is used as the preference context in
     * loginVerify and getAccountInfo and as the host of the exit view.
     */
    private Activity mActivity;

    /**
     * Called before init. It logs the app's signing fingerprints through AppUtils, then builds
     * platformConfig from the JSON string passed in.
     */
    @Override
    public void attachBaseContext(Context appContext, String config) {
        FunLog.d("[PlatformObteRexAccount|attachBaseContext] {0}" , config);
        AppUtils.printSHA1(appContext);
        AppUtils.printKeyHash(appContext);
        parseConfig(config);
    }

    /**
     * Merges the channel JSON, meaning its sdk_type and its extr object, with domain configs held
     * by BaseWrapperManager. These are fp_account for the passport API, help_center for support
     * and account for the FPX server, plus top-level FPX values such as app_id, channel_id and
     * env.
     */
    private void parseConfig(String config) {

        try {
            JSONObject jsonObject = FunJson.toJObject(config);
            String sdkType  = FunJson.optString(jsonObject,"sdk_type");
            // A pay-only channel leaves here before platformConfig is created, so nothing below is
            // set.
            if (sdkType.equals("ChannelUseTypeOnlyPay")) {
                return;
            }

            platformConfig = new Config();
            // The fp_account domain supplies the passport credentials. Its IV falls back to an
            // empty string and stays a string until obteRexUserCenterInit turns it into bytes.
            JSONObject apiConfig = BaseWrapperManager.getInstance().getHttpDomainConfig("fp_account");
            platformConfig.appSecret = FunJson.optString(apiConfig,"api_secret");
            platformConfig.apiKey = FunJson.optString(apiConfig,"api_key");
            platformConfig.apiIV = FunJson.optString(apiConfig,"api_iv","");
            platformConfig.apiVersion = FunJson.optString(apiConfig,"api_version");
            platformConfig.smVAppId = FunJson.optString(apiConfig,"sm_app_id");
            platformConfig.smVOrganization = FunJson.optString(apiConfig,"sm_organization");
            platformConfig.passportUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("fp_account");

            // extr carries the channel-specific switches and the social provider keys.
            JSONObject extr = FunJson.optJObject(jsonObject,"extr");
            platformConfig.lang = FunJson.optString(extr,"lang");
            // Integer switches have fallbacks when the key is missing: the login toast defaults to
            // on (1), while quick login, the delete button and the new-game button default to off
            // (0). obteRexUserCenterInit treats any non-zero value as true.
            platformConfig.isOpenLoginToast = FunJson.optInt(extr,"is_open_login_toast", 1);
            platformConfig.googleClientId = FunJson.optString(extr,"google_client_id");
            platformConfig.isOpenQuickLogin = FunJson.optInt(extr,"is_open_quick_login", 0);
            platformConfig.isShowDeleteBtn = FunJson.optInt(extr, "is_show_delete_btn", 0);
            platformConfig.isShowStartNewGameBtn = FunJson.optInt(extr, "is_open_new_account_btn", 0);
            platformConfig.subjectId = FunJson.optInt(extr,"subject_id", 0);

            // The help_center domain supplies the support base URL and optional credentials, which
            // helpCenterInit leaves out when they are empty.
            JSONObject helpApiConfig = BaseWrapperManager.getInstance().getHttpDomainConfig("help_center");
            platformConfig.helpCenterUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("help_center");
            platformConfig.helpCenterAppId = FunJson.optString(helpApiConfig,"api_app_id");
            platformConfig.helpCenterSecretKey = FunJson.optString(helpApiConfig,"api_secret_key");
            platformConfig.packageId = BaseWrapperManager.getInstance().getFpxConfig("package_id").toString();

            platformConfig.twitterKey = FunJson.optString(extr,"twitter_key");
            platformConfig.twitterSecret = FunJson.optString(extr,"twitter_secret");
            platformConfig.lineChannelId = FunJson.optString(extr,"line_channel_id");
            platformConfig.useHuaweiLogin = FunJson.optString(extr,"use_huawei_login");

            JSONObject obterexAccountConfig = BaseWrapperManager.getInstance().getHttpDomainConfig("account");
            platformConfig.fpxAppId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
            platformConfig.fpxAppSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
            platformConfig.fpxApiKey = FunJson.optString(obterexAccountConfig,"api_key");
            // Converted to UTF-8 bytes right here, unlike apiIV, which is converted only when
            // FPInfo is built.
            platformConfig.fpxApiIV = FunJson.optString(obterexAccountConfig,"api_iv","").getBytes(FunIOUtil.UTF8_CHARSET);
            platformConfig.fpxServerUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("account");
            platformConfig.channelId = BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString();
            platformConfig.packageId = BaseWrapperManager.getInstance().getFpxConfig("package_id").toString();
            platformConfig.riskSMAppId = FunJson.optString(obterexAccountConfig,"risk_sm_app_id");
            platformConfig.rishSMOrganization = FunJson.optString(obterexAccountConfig,"risk_sm_organization");
            platformConfig.subChannelId =  BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString();

            String env = BaseWrapperManager.getInstance().getFpxConfig("env").toString();
            // Only the exact value "sandbox" sets this flag. Any other env string, including a
            // different letter case, leaves it false.
            platformConfig.isSadnbox = "sandbox".equals(env)? true: false;
        }
        catch (Throwable t) {
            // Any failure during parsing is reported as init code 10200 with the exception
            // message. Fields assigned before the failure keep their values.
            PlatformCallback.getInstance().initCallback(10200, "配置参数解析错误：" + t.getMessage());
        }

    }
    /**
     * Copies platformConfig into an FPInfo and hands it to ObteRexID. It then wires the SDK's
     * outward hooks: account deletion, FPX verification, the logout BI hook and generic BI
     * forwarding. setLang reruns it, so each call registers these hooks again.
     */
    private void obteRexUserCenterInit() {
        try {
            FPInfo fpInfo = new FPInfo();
            // The app id is read straight from the FPX config rather than from platformConfig.
            fpInfo.AppId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
            fpInfo.AppSecret = platformConfig.appSecret;
            fpInfo.ApiKey = platformConfig.apiKey;
            fpInfo.ApiIV = platformConfig.apiIV.getBytes(FunIOUtil.UTF8_CHARSET);
            fpInfo.ApiVersion = platformConfig.apiVersion;
            // The language comes from the device locale at the time of this call, not from
            // platformConfig.lang.
            fpInfo.lang = FunLanguageUtils.getLocaleLang();
            fpInfo.ServerUrl = platformConfig.passportUrl;
            fpInfo.SmVAppid = platformConfig.smVAppId;
            fpInfo.SmVOrganization = platformConfig.smVOrganization;
            fpInfo.gameArea = FPAccountAreaEnum.GLOBAL;
            fpInfo.fpDeviceId = FunDevice.getFpDeviceId();
            fpInfo.fpDeviceToken = FunDevice.getFpDeviceToken();
            // Account switching and guest login are always enabled, and the SDK's own
            // delete-account flag is always off. Whether the delete button shows is controlled
            // separately by isShowDeleteBtn.
            fpInfo.isOpenSwitch = true;
            fpInfo.isOpenGuest = true;
            fpInfo.isDeleteAccountEnable = false;
            fpInfo.googleClientId = platformConfig.googleClientId;
            fpInfo.subjectId = platformConfig.subjectId;

            fpInfo.fpxAppId = platformConfig.fpxAppId;
            fpInfo.fpxApiKey = platformConfig.fpxApiKey;
            fpInfo.fpxApiIV = platformConfig.fpxApiIV;
            fpInfo.fpxAppSecret = platformConfig.fpxAppSecret;
            fpInfo.fpxServerUrl = platformConfig.fpxServerUrl;
            fpInfo.channelId = platformConfig.channelId;
            fpInfo.packageId = platformConfig.packageId;
            fpInfo.riskSMAppId = platformConfig.riskSMAppId;
            fpInfo.rishSMOrganization = platformConfig.rishSMOrganization;
            fpInfo.isShowDeleteBtn = platformConfig.isShowDeleteBtn != 0 ? true : false;
            fpInfo.isShowStartNewGameBtn =  platformConfig.isShowStartNewGameBtn != 0 ? true : false;
            fpInfo.subChannelId = platformConfig.subChannelId;

            fpInfo.isOpenQuickLogin = platformConfig.isOpenQuickLogin != 0 ? true : false;

            // A social provider is registered only when its key is configured. Facebook is the
            // exception: it is always added, with an empty config object.
            if (!TextUtils.isEmpty(platformConfig.googleClientId)) {
                JSONObject googleConfig = new JSONObject();
                FunJson.put(googleConfig, "clientId" , platformConfig.googleClientId);
                fpInfo.socialConfig.put("Google" , googleConfig);
            }

            JSONObject facebookConfig = new JSONObject();
            fpInfo.socialConfig.put("Facebook" , facebookConfig);

            if(!TextUtils.isEmpty(platformConfig.twitterKey)) {
                JSONObject twitterConfig = new JSONObject();
                FunJson.put(twitterConfig, "key" , platformConfig.twitterKey);
                FunJson.put(twitterConfig, "secret" , platformConfig.twitterSecret);
                fpInfo.socialConfig.put("Twitter" , twitterConfig);
            }

            if(!TextUtils.isEmpty(platformConfig.lineChannelId)) {
                JSONObject lineConfig = new JSONObject();
                FunJson.put(lineConfig, "channelID" ,platformConfig.lineChannelId);
                fpInfo.socialConfig.put("Line" , lineConfig);
            }

            if(!TextUtils.isEmpty(platformConfig.useHuaweiLogin)) {
                JSONObject huaweiConfig = new JSONObject();
                FunJson.put(huaweiConfig, "useHuaweiLogin" ,platformConfig.useHuaweiLogin);
                fpInfo.socialConfig.put("Huawei" , huaweiConfig);
            }

            ObteRexID.getInstance().init(fpInfo);
            // Account deletion requested inside the ObteRexID UI is routed to the FPX privacy
            // module's deleteAccount command with no data.
            ObteRexID.getInstance().attachDeleteAccountCallback(() -> FPX.call("privacy","deleteAccount",null));
            ObteRexID.getInstance().setAccountDelegate(new FPXDelegate() {
                // Bridges ObteRexID's verification step to the FPX server. The user is converted
                // to the core data type and checked by PlatformApi.checkGuestLogin. The result
                // object is not inspected: once it arrives, the callback always receives the
                // original user wrapped with the same type and display name. The risk hook is
                // passed on only when one was supplied.
                @Override
                public void fpxVerify(int type, String displayName, FPXUserData user, ApiCallback<FPXUserData> callback, RiskCallback riskCallback) {
                    PlatformApi.checkGuestLogin(type, displayName, fp2fpxUseData(user), (result) -> {
                        callback.onResult(new FPResult<FPXUserData>(type, displayName).setData(user));
                    }, riskCallback == null ? null : riskCallback::onLogin);
                }

                // Keeps FPXData in step whenever ObteRexID reports changed user data, converting
                // it to the core type first.
                @Override
                public void upUserData(FPXUserData userData) {
                    FPXData.getInstance().updateUserData(fp2fpxUseData(userData));
                }
            });

            // Watches FPX bridge traffic. A platform/logout message with parseable data, sent
            // while a user is loaded, is recorded as an account-deletion BI event. The success
            // flag is true only when the data's code is 1.
            FPXInternal.getInstance().setBridgeHookListener((functional, cmd, data) -> {
                if ("platform".equals(functional) && "logout".equals(cmd)) {
                    JSONObject obj = JsonUtils.parseObject(data);
                    FPUser currentUser = AccountManager.getInstance().getFpUser();
                    if (obj != null && currentUser != null) {
                        int code = obj.optInt("code");
                        BIUtils.deleteAccount(String.valueOf(currentUser.fpUid), currentUser.fpxUserData.accountId, code == 1? true: false);
                    }
                }
            });

            // Forwards the base SDK's BI events to FPXLogAgent under the "core" category. The JSON
            // parameter string is flattened into a map of its top-level keys, and nested objects
            // stay as JSON values.
            FunSdk.setBiInterface((eventName, params) -> {
                Map<String, Object> map = new HashMap<>();
                JSONObject jsonObject = FunJson.toJObject(params);
                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.opt(key);
                    map.put(key, value);
                }

                FPXLogAgent.getInstance().traceEvent(eventName, "core", map);
            });
        }
        catch (Throwable t) {
            // Uses the same code and message as parseConfig, so a 10200 alone does not tell which
            // stage failed.
            PlatformCallback.getInstance().initCallback(10200, "配置参数解析错误：" + t.getMessage());
        }

        // Sits outside the try block, so global mode is set even when the user-center setup threw.
        FunSdk.isGlobal(true);
    }

    /**
     * Order matters here: both SDK inits read platformConfig, so attachBaseContext must already
     * have parsed the config. The success init callback is sent after these steps no matter
     * whether they reported 10200.
     */
    @Override
    public void init() {
        super.init();
        obteRexUserCenterInit();
        helpCenterInit();
        mActivity = ActivityStackManager.getInstance().getTopActivity();
        PlatformCallback.getInstance().initCallback(1, "ok");
        // Copies the last login type from FunSPUtil storage into FunSPref storage once. For
        // example, a stored 2 with the flag unset is written to FunSPref and the flag set to true,
        // so later inits skip this block.
        boolean isNew = FunSPref.getBool(mActivity,SP_IS_NEW,false);
        int loginTypeLast = FunSPUtil.getInt(mActivity,SP_LOGIN_TYPE_LAST, -1);
        if (loginTypeLast != -1 &&  !isNew) {
            FunSPref.putInt(mActivity,SP_LOGIN_TYPE_LAST,loginTypeLast);
            FunSPref.putBool(mActivity,SP_IS_NEW,true);
        }
    }

    /**
     * Stores the requested language, then reruns the user-center init so ObteRexID is configured
     * again with the current locale. params must not be null, because containsKey is called on it.
     */
    @Override
    public void setLang(Map<String, Object> params) {
        super.setLang(params);
        if (params.containsKey("lang")) {
            Object lang = params.get("lang");
            if (lang != null) {
                platformConfig.lang = lang.toString();
            }
        }

        obteRexUserCenterInit();
    }

    /**
     * With no params or no "type" key, the ObteRexID account login runs and BI records "fp". The
     * value "guest" starts a guest login, and any other type goes to thirdLogin. BI records the
     * raw type string.
     */
    @Override
    public void login(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount|login] {0}", params);
        if (params != null && params.containsKey("type")) {
            String type = "guest";
            if (type.equals(params.get("type"))) {
                guestLogin();
            }
            else {
                thirdLogin(params.get("type").toString());
            }

            BIUtils.clickFPXLogin(params.get("type").toString());
        }
        else {
            obteRexLogin();
            BIUtils.clickFPXLogin("fp");
        }
    }

    private void guestLogin(){
        // The outcome arrives in fpLoginCallback, which reports it without server verification.
        ObteRexID.getInstance().guestLogin(fpLoginCallback);
    }

    private void obteRexLogin(){
        // The outcome arrives in fpLoginCallback.onSuccess, which passes the user on to
        // loginVerify.
        ObteRexID.getInstance().login(fpLoginCallback);
    }

    /**
     * Maps a lowercase provider name to a LoginType, with case-sensitive matching. Names other
     * than facebook, huawei, twitter, line and google fall back to the normal account login; for
     * example, "apple" opens obteRexLogin instead of failing.
     */
    private void thirdLogin(String type){
        ConstantInternal.LoginType loginType ;
        if (type.equals("facebook")) {
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK;
        }
        else if (type.equals("huawei")){
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_HUAWEI;
        }
        else if (type.equals("twitter")){
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW;
        }
        else if (type.equals("line")){
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_LINE;
        }
        else if (type.equals("google")){
            loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE;
        }
        else {
            obteRexLogin();
            return;
        }

        ObteRexID.getInstance().thirdLogin(loginType, fpLoginCallback);
    }

    /**
     * Confirms an ObteRexID login with the FPX server, sending the user id and the session key as
     * the token. The game receives login data only after this check succeeds.
     */
    private void loginVerify(FPUser fpUser){
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userId = String.valueOf(fpUser.fpUid);
        accountInfo.token = fpUser.sessionKey;
        PlatformApi.loginVerify(accountInfo,(result)->{
            if (result.code == 1) {
                FPXTraceRisk.getInstance().loginPassportCheck("success",result.code,result.msg);
                BIUtils.clickFPXLoginFinish(result.data.accountId,fpUser.loginType.title,true,"");
                // Records an account login as the last login type, which getAccountInfo later uses
                // to decide whether to include social bindings.
                FunSPref.putInt(mActivity,SP_LOGIN_TYPE_LAST,LOGIN_TYPE_OBTEREX);
                // The server's user data is attached before the account is saved and before the
                // guest cleanup below, so both see the verified ids.
                fpUser.fpxUserData = userForm(result.data);
                AccountManager.saveCurrentAccount(fpUser);

                // After any non-guest login, the guest account with the same account id is removed
                // from ObteRexID's records.
                if (fpUser.loginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST && fpUser.fpxUserData != null) {
                    ObteRexID.getInstance().deleteGuestAccount(fpUser.fpxUserData.accountId);
                }

                // The toast shows the saved current user when one is available, and otherwise a
                // generic guest label.
                if(ConfigManager.getInstance().getConfig().showLoginToast){
                    FPUser currentUser = AccountManager.getInstance().getFpUser();
                    if (currentUser != null) {
                        PlatformTipsView.showView(currentUser.loginType.code,currentUser.displayName);
                    }else{
                        PlatformTipsView.showView(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode(),
                                FunResUtil.getString("fpx_fp_login_guest"));
                    }
                }

                // If loginData is not valid JSON, the exception is only printed. FPXData is then
                // left unchanged and no login callback is sent.
                try {
                    JSONObject loginData = new JSONObject(fpUser.fpxUserData.loginData);
                    FPXData.getInstance().updateUserData(result.data);
                    PlatformCallback.getInstance().loginCallback(1,"login sucess", loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                // Code 110018 shows the account-blocked view. This branch sends neither a login
                // callback nor a failure BI event.
                if (result.code == 110018) {
                    UIManager.getInstance().showAccountBlockView(result.msg);
                }
                else {
                    // Any other non-success code is traced, sent to BI with the code as text, and
                    // reported to the game as CODE_LOGIN_VERIFY_FAIL with the server's message.
                    FPXTraceRisk.getInstance().loginPassportCheck("fail",result.code,result.msg);
                    BIUtils.clickFPXLoginFinish( (fpUser.fpxUserData != null ? fpUser.fpxUserData.accountId : ""),fpUser.loginType.title,false,String.valueOf(result.code));
                    PlatformCallback.getInstance().loginCallback(PlatformApiCode.CODE_LOGIN_VERIFY_FAIL, result.msg, null);
                }
            }
        });
    }

    /**
     * Builds a JSON string from the FPX app, channel and package ids, the user and account ids
     * from FPXData, and the stored last login type, which is -1 when none is stored.
     */
    public String getAccountInfo(Map<String, Object> params) {

        int loginTypeLast = FunSPref.getInt(mActivity,SP_LOGIN_TYPE_LAST, -1);

        JSONObject resultJson = new JSONObject();
        com.obterex.sdk.fpx.core.data.FPXUserData fpxUserData = FPXData.getInstance().getUserData();
        FunJson.put(resultJson,"app_id",BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(resultJson,"channel_id",BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(resultJson,"package_id",BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(resultJson,"channel_uid",fpxUserData.userId);
        FunJson.put(resultJson,"account_id",fpxUserData.accountId);
        FunJson.put(resultJson,"account_type",loginTypeLast);

        JSONArray thirdInfo =  new JSONArray();
        // Social bindings are listed only when the last login was an account login and a user is
        // loaded. After a guest login, social_bind is always an empty array.
        if (loginTypeLast == LOGIN_TYPE_OBTEREX && AccountManager.getInstance().getFpUser() != null) {
            for (FPUser.BindInfo bindInfo : AccountManager.getInstance().getFpUser().bindInfo) {

                JSONObject bindJsonItem = new JSONObject();
                // A bind type without a mapping here gets no social_type, but the entry still
                // carries its name and info.
                switch (bindInfo.bindType) {
                    case KEY_LOGIN_TYPE_FACEBOOK:
                        FunJson.put(bindJsonItem,"social_type","facebook");
                        break;
                    case KEY_LOGIN_TYPE_PHONE:
                        FunJson.put(bindJsonItem,"social_type","mobile");
                        break;
                    case KEY_LOGIN_TYPE_EMAIL:
                        FunJson.put(bindJsonItem,"social_type","email");
                        break;
                    case KEY_LOGIN_TYPE_GOOGLE:
                        FunJson.put(bindJsonItem,"social_type","google");
                        break;
                    case KEY_LOGIN_TYPE_TW:
                        FunJson.put(bindJsonItem,"social_type","twitter");
                        break;
                    case KEY_LOGIN_TYPE_LINE:
                        FunJson.put(bindJsonItem,"social_type","line");
                        break;
                    case KEY_LOGIN_TYPE_HUAWEI:
                        FunJson.put(bindJsonItem,"social_type","huawei");
                        break;
                    default:
                        break;
                }
                FunJson.put(bindJsonItem,"social_name",bindInfo.displayName);
                JSONObject socialInfo = new JSONObject();
                FunJson.put(socialInfo,"name",bindInfo.displayName);
                // id and email are added only when the binding has detail info. The name is always
                // present, both at the top level and inside social_info.
                if (bindInfo.info != null) {
                    FunJson.put(socialInfo,"id",bindInfo.info.id);
                    FunJson.put(socialInfo,"email",bindInfo.info.email);
                }
                FunJson.put(bindJsonItem,"social_info",socialInfo);
                thirdInfo.put(bindJsonItem);
            }
        }

        FunJson.put(resultJson,"social_bind",thirdInfo);
        return resultJson.toString();
    }


    /**
     * Ends the ObteRexID session and reports success at once. fpLoginCallback.onLogout also routes
     * here.
     */
    @Override
    public void logout() {
        FunLog.i("[PlatformObterex|logout]");
        ObteRexID.getInstance().logout();
        PlatformCallback.getInstance().logoutCallback(1,"logout success");
    }

    /**
     * 激活码页面的"切换账号"（PlatformActivationView）：登出未激活的账号，重新打开登录界面
     */
    public void switchForActivation(Map<String, Object> params) {
        // Reusing fpLoginCallback means the new login goes through loginVerify like any other
        // account login.
        ObteRexID.getInstance().logout();
        ObteRexID.getInstance().loginUI(fpLoginCallback);
    }

    /**
     * exitCallback is sent from the listener given to the exit view, not directly by this method.
     */
    @Override
    public void exit() {
        PlatformViewHelper.getInstance().showExitView(mActivity, v -> PlatformCallback.getInstance().exitCallback(1,"ok"));
    }

    /**
     * Opens the user center only when an account is logged in. Otherwise the request is logged and
     * dropped without any callback.
     */
    @Override
    public void openUserCenter(Map<String, Object> params) {
        FunLog.i("[PlatformObterex|openUserCenter]");
        if (AccountManager.getInstance().isLogin()) {
            ObteRexID.getInstance().openUserCenter();
        } else {
            FunLog.i("[PlatformObterex|openUserCenter] Fail:Must login account");
        }
    }

    @Override
    public boolean hasUserCenter(Map<String, Object> params) {
        return true;
    }

    @Override
    public void pay(float price, String productID, String productName, String productDes, String ext) {
    }

    @Override
    public void enterGame(FPXGameData params) {
    }

    /**
     * Uses the Play in-app review API: it first requests a ReviewInfo, then launches the review
     * flow on the current activity. Completion is only logged, and a failed request logs the
     * exception's message. Nothing is reported back to the game.
     */
    @Override
    public void getStoreGrade(Map<String, Object> params) {
        ReviewManager manager = ReviewManagerFactory.create(FunSdk.getAppContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(FunSdk.getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    FunLog.d("getStoreGrade === in-app review complete");
                });
            } else {
                FunLog.w(task.getException().getMessage());
            }
        });

    }

    @Override
    public String getPlatformName() {
        return "ObteRex-Account-Global";
    }

    @Override
    public String getPlatformVersion() {
        return "1.5.0-dev";
    }

    /**
     * Tries the Play Store app through a market URI limited to its package. If that throws for any
     * reason, such as no current activity or no store app to handle the intent, it opens the web
     * store page for the same package instead, provided an activity exists.
     */
    @Override
    public void openStore(Map<String, Object> params) {
        super.openStore(params);
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse("market://details?id=" + FunSdk.getActivity().getPackageName()));
            storeIntent.setPackage("com.android.vending");
            FunSdk.getActivity().startActivity(storeIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            Activity activity = FunSdk.getActivity();
            if (activity != null)
            {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean openStoreEnable(Map<String, Object> params) {
        return true;
    }

    /**
     * Builds the KGHelpCenter config from platformConfig and the FPX ids, and registers one
     * listener for all help-center events. It reads platformConfig outside any try block, so
     * parseConfig must already have created it.
     */
    private void helpCenterInit(){
        JSONObject helpConfig = new JSONObject();
        FunJson.put(helpConfig,"baseUrl", platformConfig.helpCenterUrl);
        // Optional credentials are left out when empty rather than sent as empty strings.
        if (platformConfig.helpCenterAppId != null && !platformConfig.helpCenterAppId.isEmpty()) {
            FunJson.put(helpConfig, "apiAppId", platformConfig.helpCenterAppId);
        }

        if (platformConfig.helpCenterSecretKey != null && !platformConfig.helpCenterSecretKey.isEmpty()) {
            FunJson.put(helpConfig, "apiSecretKey", platformConfig.helpCenterSecretKey);
        }

        FunJson.put(helpConfig,"appId", BaseWrapperManager.getInstance().getFpxConfig("app_id").toString());
        FunJson.put(helpConfig,"channel", BaseWrapperManager.getInstance().getFpxConfig("channel_id").toString());
        FunJson.put(helpConfig,"subchannel", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id").toString());
        FunJson.put(helpConfig,"packageId", BaseWrapperManager.getInstance().getFpxConfig("package_id").toString());
        FunJson.put(helpConfig,"lang", FunLanguageUtils.getLocaleLang());

        KGHelpCenter.Instance().initWithConfig(helpConfig, (JSONObject jsonObject) -> {
            int code = jsonObject.optInt("code");
            String type  = jsonObject.optString("type");
            JSONObject data = jsonObject.optJSONObject("data");
            // The listener dispatches on type: "action" events, "bi" events forwarded to
            // FPXLogAgent, and "unread" results relayed to the game through wrapperCallback.
            switch (type){
                case "action":
                    if (code == 0) {
                        if (data != null) {
                            String sdkEvent = data.optString("sdkEvent");
                            // closeView is recognised, but no action is taken on it.
                            if (sdkEvent.equals("closeView")) {
                                //关闭客服页面
                            }
                        }
                    }
                    break;
                case "bi":
                    if (code == 0) {
                        if (data != null) {
                            String event = data.optString("event");
                            // detail arrives as a JSON string. It is flattened into a map of its
                            // top-level keys and traced under the "custom" category. Events with a
                            // non-zero code are dropped.
                            JSONObject detail = FunJson.toJObject(data.optString("detail"));
                            Map<String, Object> map = new HashMap<>();
                            Iterator<String> keys = detail.keys();
                            while(keys.hasNext()) {
                                String key = keys.next();
                                Object value = detail.opt(key);
                                map.put(key, value);
                            }

                            FPXLogAgent.getInstance().traceEvent(event,"custom", map);
                        }
                    }
                    break;
                // The unread field is "1" when code is 0 and "2" otherwise. Both cases report
                // status 1 with the same message, so the game has to read the unread field. scene
                // is echoed back when data is present.
                case "unread":
                    JSONObject wdata = new JSONObject();
                    if (code == 0) {
                        FunJson.put(wdata,"unread","1");
                        if (data != null) {
                            FunJson.put(wdata, "scene", data.optString("scene"));
                        }
                        BaseWrapperManager.getInstance().wrapperCallback("platform","getHelpCenterUnread",1,"get unread success",wdata);

                    }else {
                        FunJson.put(wdata,"unread","2");
                        if (data != null) {
                            FunJson.put(wdata, "scene", data.optString("scene"));
                        }
                        BaseWrapperManager.getInstance().wrapperCallback("platform","getHelpCenterUnread",1,"get unread success",wdata);
                    }
                    break;
            }
        });
    }

    /**
     * Runs on the UI thread and builds options from params and the current data. The entrance
     * chooses which page opens, and the user and role fields are filled only when an account id
     * exists.
     */
    @Override
    public void openHelpCenter(Map<String, Object> params) {
        super.openHelpCenter(params);
        ThreadUtil.runOnUI(() -> {
            JSONObject openHelpCenterOptionsConfig = new JSONObject();
            try {

                // entrance may be a String or an Integer; for example, "1" becomes 1. A
                // non-numeric string throws, is caught, and leaves entrance unset, which optInt
                // later reads as 0, so tickets open. Values of any other type are ignored.
                if(params.containsKey("entrance")){
                    if (params.get("entrance") != null) {
                        if (params.get("entrance") instanceof  String) {
                            FunJson.put(openHelpCenterOptionsConfig,"entrance",Integer.parseInt(Objects.requireNonNull(params.get("entrance")).toString()));
                        }else if(params.get("entrance") instanceof Integer){
                            FunJson.put(openHelpCenterOptionsConfig,"entrance",params.get("entrance"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // With a non-empty account id, the default scene is "3" and the ids come from FPXData.
            // Without one, the default scene is "1" and every id field is an empty string.
            if ((FPXData.getInstance().getUserData().accountId !=null)  &&  (!FPXData.getInstance().getUserData().accountId.isEmpty())) {

                if(params.containsKey("scene")) {
                    FunJson.put(openHelpCenterOptionsConfig,"scene", params.get("scene"));
                }else {
                    FunJson.put(openHelpCenterOptionsConfig,"scene", "3");
                }
                FunJson.put(openHelpCenterOptionsConfig,"serverId",FPXData.getInstance().getGameData().serverId);
                FunJson.put(openHelpCenterOptionsConfig,"accountId",FPXData.getInstance().getUserData().accountId);
                FunJson.put(openHelpCenterOptionsConfig,"fp_uid",FPXData.getInstance().getUserData().userId);
                FunJson.put(openHelpCenterOptionsConfig,"fpid",FPXData.getInstance().getGameData().fpId);
                FunJson.put(openHelpCenterOptionsConfig,"role_id",FPXData.getInstance().getGameData().roleId);
                FunJson.put(openHelpCenterOptionsConfig,"role_name",FPXData.getInstance().getGameData().roleName);
            }else {
                if(params.containsKey("scene")) {
                    FunJson.put(openHelpCenterOptionsConfig,"scene", params.get("scene"));
                }else {
                    FunJson.put(openHelpCenterOptionsConfig,"scene", "1");
                }      
                FunJson.put(openHelpCenterOptionsConfig,"serverId","");
                FunJson.put(openHelpCenterOptionsConfig,"accountId","");
                FunJson.put(openHelpCenterOptionsConfig,"fp_uid","");
                FunJson.put(openHelpCenterOptionsConfig,"fpid","");
                FunJson.put(openHelpCenterOptionsConfig,"role_id","");
                FunJson.put(openHelpCenterOptionsConfig,"role_name","");
            }
            // entrance 1 opens the help-center home. Every other value, including the default 0,
            // opens the ticket view.
            openHelpCenter(openHelpCenterOptionsConfig.optInt("entrance"),openHelpCenterOptionsConfig);
        });
    }

    @Override
    public boolean hasHelpCenter(Map<String, Object> params) {
        return true;
    }

    //获取客服未读接口
    public void getHelpCenterUnread(Map<String, Object> params) { 

        // Builds the same options as openHelpCenter, minus the entrance. The reply arrives later
        // through the "unread" case of the listener registered in helpCenterInit and is relayed as
        // platform/getHelpCenterUnread.
        JSONObject requestUnreadMessageConfig = new JSONObject();
        if ((FPXData.getInstance().getUserData().accountId !=null)  &&  (!FPXData.getInstance().getUserData().accountId.isEmpty())) {
            if(params.containsKey("scene")) {
                FunJson.put(requestUnreadMessageConfig,"scene", params.get("scene"));
            }else {
                FunJson.put(requestUnreadMessageConfig,"scene", "3");
            }  
            FunJson.put(requestUnreadMessageConfig,"serverId",FPXData.getInstance().getGameData().serverId);
            FunJson.put(requestUnreadMessageConfig,"accountId",FPXData.getInstance().getUserData().accountId);
            FunJson.put(requestUnreadMessageConfig,"fp_uid",FPXData.getInstance().getUserData().userId);
            FunJson.put(requestUnreadMessageConfig,"fpid",FPXData.getInstance().getGameData().fpId);
            FunJson.put(requestUnreadMessageConfig,"role_id",FPXData.getInstance().getGameData().roleId);
            FunJson.put(requestUnreadMessageConfig,"role_name",FPXData.getInstance().getGameData().roleName);
        }else {
            
            if(params.containsKey("scene")) {
                FunJson.put(requestUnreadMessageConfig,"scene", params.get("scene"));
            }else {
                FunJson.put(requestUnreadMessageConfig,"scene", "1");
            }   
            FunJson.put(requestUnreadMessageConfig,"serverId","");
            FunJson.put(requestUnreadMessageConfig,"accountId","");
            FunJson.put(requestUnreadMessageConfig,"fp_uid","");
            FunJson.put(requestUnreadMessageConfig,"fpid","");
            FunJson.put(requestUnreadMessageConfig,"role_id","");
            FunJson.put(requestUnreadMessageConfig,"role_name","");
        }

        KGHelpCenter.Instance().requestUnreadMessage(requestUnreadMessageConfig);
    }

    /**
     * Converts core FPXUserData into the account module's FPXUserData field by field. The fpIdList
     * reference is shared, not copied, so changes to the list show in both objects.
     */
    public FPXUserData userForm(com.obterex.sdk.fpx.core.data.FPXUserData fpxUserData) {
        FPXUserData result = new FPXUserData();
        result.accountId = fpxUserData.accountId;
        result.userId = fpxUserData.userId;
        result.ticket = fpxUserData.ticket;
        result.loginData = fpxUserData.loginData;
        result.userIdCreateTs = fpxUserData.userIdCreateTs;
        result.fpIdList = fpxUserData.fpIdList;
        result.currentFpId = fpxUserData.currentFpId;
        result.isNew = fpxUserData.isNew;
        result.sessionKey = fpxUserData.sessionKey;
        result.isFormal = fpxUserData.isFormal;
        result.deleteAccountTimeDown = fpxUserData.deleteAccountTimeDown;
        return result;
    }

    /**
     * The reverse of userForm, covering the same fields. It is used wherever ObteRexID data is
     * handed to FPXData or PlatformApi.
     */
    public com.obterex.sdk.fpx.core.data.FPXUserData fp2fpxUseData(FPXUserData fpxUserData) {
        com.obterex.sdk.fpx.core.data.FPXUserData result = new com.obterex.sdk.fpx.core.data.FPXUserData();
        result.accountId = fpxUserData.accountId;
        result.userId = fpxUserData.userId;
        result.ticket = fpxUserData.ticket;
        result.loginData = fpxUserData.loginData;
        result.userIdCreateTs = fpxUserData.userIdCreateTs;
        result.fpIdList = fpxUserData.fpIdList;
        result.currentFpId = fpxUserData.currentFpId;
        result.isNew = fpxUserData.isNew;
        result.sessionKey = fpxUserData.sessionKey;
        result.deleteAccountTimeDown = fpxUserData.deleteAccountTimeDown;
        result.isFormal = fpxUserData.isFormal;
        return result;
    }

    /**
     * Only entrance 1 opens the help-center home; any other value opens tickets.
     */
    private void openHelpCenter(int entrance,JSONObject entranceData){
        if (entrance == 1) {
            KGHelpCenter.Instance().openHelpCenter(entranceData);
        }else {
            KGHelpCenter.Instance().openTickets(entranceData);
        }
    }

    /**
     * Shared by every ObteRexID login entry point, so all login outcomes reach the game through
     * these methods.
     */
    private FPLoginCallback fpLoginCallback = new FPLoginCallback() {
        @Override
        public void onSuccess(FPUser fpUser) {
           // Account logins are not reported yet, because loginVerify must confirm them first.
           loginVerify(fpUser);
        }

        @Override
        public void onGuestSuccess(FPXUserData fpxUserData) {
            // A guest success skips server verification. It records guest as the last login type
            // through the app context, then reports straight to the game.
            FunSPref.putInt(FunSdk.getAppContext(),SP_LOGIN_TYPE_LAST,LOGIN_TYPE_GUEST);
            BIUtils.clickFPXLoginFinish(fpxUserData.accountId,"guest",true,"");
            FunResult result = new FunResult();
            result.setData(fp2fpxUseData(fpxUserData));
            result.msg = "ok";
            FunLog.d("[CnAccountInternal|getCurrentLogin] history:guestlogin]");
            if (ConfigManager.getInstance().getConfig().showLoginToast) {
                PlatformTipsView.showView(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode(),
                        FunResUtil.getString("fpx_fp_login_guest"));
            }
            // As in loginVerify, invalid loginData JSON only prints the exception, and no login
            // callback is sent.
            try {
                JSONObject loginData = new JSONObject(fpxUserData.loginData);
                PlatformCallback.getInstance().loginCallback(1,"游戏登陆成功", loginData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(Boolean isGuestLogin, int code) {
            // Guest failures report CODE_LOGIN_GUEST_FAIL. For account logins,
            // LOGIN_FAIL_NOT_SUPPORT is passed through unchanged, and every other code becomes
            // 10100 "fp login cancel"; for example, a network error code is still reported as a
            // cancel. BI always keeps the original code.
            if (isGuestLogin){
                BIUtils.clickFPXLoginFinish("","guest",false,String.valueOf(code));
                PlatformCallback.getInstance().loginCallback(PlatformApiCode.CODE_LOGIN_GUEST_FAIL, "guest login fail", null);
            }else {
                if (code == FunApiCode.LOGIN_FAIL_NOT_SUPPORT) {
                    PlatformCallback.getInstance().loginCallback(FunApiCode.LOGIN_FAIL_NOT_SUPPORT, "fp login fail", null);
                }else {
                    PlatformCallback.getInstance().loginCallback(10100, "fp login cancel", null);
                }
                BIUtils.clickFPXLoginFinish("", "fp",false,String.valueOf(code));
            }
        }

        // A logout from inside ObteRexID reuses logout(), which calls ObteRexID.logout again and
        // notifies the game.
        @Override
        public void onLogout() {
            logout();
        }
    };

    /**
     * Binds a social provider to the current account. A missing type reports CODE_THIRD_BIND_FAIL,
     * while a missing login is only logged, with no callback. On failure, the SDK's code is
     * appended to the message.
     */
    public void upgrade(Map<String, Object> params) {
        FunLog.i("[PlatformObterex|upgrade]");
        if (params != null && params.get("type") != null) {
            if (AccountManager.getInstance().isLogin()) {
                    ObteRexID.getInstance().upgrade(params.get("type").toString(), new FPAccountVerifyCallback() {
                        @Override
                        public void onSuccess(FPUser fpUser) {
                            PlatformCallback.getInstance().upgradeCallback(1 ,"bind success",null);
                        }

                        @Override
                        public void onFail(int code) {
                            PlatformCallback.getInstance().upgradeCallback(PlatformApiCode.CODE_THIRD_BIND_FAIL,"socialOnlyBindWithType error:plz check params:" + code,null);
                        }
                    });
            }else {
                FunLog.i("[PlatformObterex|upgrade] Fail:Must login account");
            }
        } else {
            PlatformCallback.getInstance().upgradeCallback(PlatformApiCode.CODE_THIRD_BIND_FAIL, "upgrade error: no type", null);
        }
    }

    /**
     * Relays ObteRexID's start-new-game result as platform/startNewGame. Success carries the new
     * loginData with status 1, or null data if loginData cannot be parsed. Failure passes the
     * SDK's code through as the status.
     */
    @Override
    public void startNewGame(Map<String, Object> params) {
        ObteRexID.getInstance().startNewGame(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject loginData = null;
                try {
                    loginData = new JSONObject(fpUser.fpxUserData.loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BaseWrapperManager.getInstance().wrapperCallback("platform","startNewGame",1,"start new game success",loginData);
            }

            @Override
            public void onFail(int code) {
                BaseWrapperManager.getInstance().wrapperCallback("platform","startNewGame",code,"start new game failed",null);
            }
        });
    }
}
