/*
 * Builds JSON requests for the account server and turns each reply into an FPResult that is
 * delivered on the UI thread. The requests cover config, verification codes, logins, account
 * binding, game and role lists, and captcha checks. Most entry points fill a JSONObject through
 * setBaseParams, add their own fields, then call send. send builds an AES request against the
 * configured ServerUrl, emits a "traceRum" monitoring event and forwards the outcome to a
 * per-endpoint FunCallback. Those callbacks read "code" (default -1) and "msg" from the body and
 * parse "data" into a bean, or use handleFailureResponse when the HTTP call fails. Some calls show
 * FPLoadingView before sending and rely on the login or login-info callback to dismiss it, and a
 * config reply also triggers a GET of the csc country list.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.FPLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state: every method is static and reads ConfigManager, AccountManager and device
 * values at call time, so a request always reflects the current build info and user.
 */
public class FPAccountAPI {

    /**
     * These paths are appended to BuildInfo.ServerUrl in both buildAccountRequest and send, and
     * send also passes them to FPHelper.getService_name to label the monitoring event.
     */
    private static final String BIND_ACCOUNT = "/api/bind";
    private static final String CONFIG = "/api/get_config";
    private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
    private static final String GET_LOGIN_INFO = "/api/get_login_info";
    private static final String GET_QUICK_LOGIN_INFO = "/api/mobile_quick_login";
    private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
    private static final String GUEST_LOGIN = "/api/device_login";
    private static final String LOGIN = "/api/login";
    private static final String LOGIN_SOCIAL = "/api/social_login";
    private static final String PWD_LOGIN = "/api/password_login";
    private static final String SEND_CODE = "/api/send_code";
    private static final String SEND_CODE_SESSION = "/api/send_code_session";
    private static final String SEND_CODE_UID = "/api/send_code_fpuid";
    private static final String SESSION_LOGIN = "/api/session_login";
    private static final String SOCIAL_BIND = "/api/social_bind";
    private static final String SOCIAL_UNBIND = "/api/social_unbind";
    private static final String SWITCH_BIND = "/api/switch_bind";
    private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
    private static final String UID_LOGIN = "/api/fpuid_login";
    private static final String VERIFY_CAPTCHA = "/api/behavior_verify";

    public FPAccountAPI() {
    }

    /**
     * country_code is added alongside the base fields. It comes from the SIM, or from the locale
     * when the SIM gives nothing.
     */
    public static void getConfig(final ApiCallback<FPConfig> fpCallback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "country_code", getCountryCode());
        setBaseParams(params);

        send(CONFIG, params, obtainConfigApiCallback(fpCallback));
    }

    private static FunCallback obtainConfigApiCallback(final ApiCallback<FPConfig> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                JSONObject data = FunJson.optJObject(body, "data");
                // The FPConfig is built whatever the code is, so the callback gets a config object
                // even when the server returns a non-zero code.
                final FPConfig fpConfig = new FPConfig().parseFromResponseBodyData(data);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPConfig>(code, msg).setData(fpConfig)));
                }

                // Runs after the caller's result has been queued, whatever the code. The list it
                // fetches is written into ConfigManager's stored config, not into this fpConfig
                // instance.
                getCscList(fpConfig.mobileCscUrl);

                // Only code 0 persists the raw data. Any other code leaves the previously saved
                // config in place.
                if (code == 0) {
                    ConfigManager.getInstance().saveConfig(data.toString());
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<FPConfig> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * Sent directly through FunHttpHelper rather than send, so it carries no base parameters, no
     * AES wrapping and no monitoring event, and it uses an 8 second timeout instead of 5.
     */
    public static void getCscList(String url) {
        FunHttpHelper.send(new FunRequest.Builder()
                .url(url)
                .toUIThread()
                .get()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        JSONArray jsonArray = FunJson.toJArray(response.bodyString());
                        // An empty array leaves the current cscList and the saved copy untouched.
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> cscCountryList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                // optString gives "" for a missing "csc" or "name" key, so
                                // incomplete entries still produce a CscCountry with empty fields.
                                cscCountryList.add(new FPConfig.CscCountry(jsonObject.optString("csc"), jsonObject.optString("name")));
                            }
                            ConfigManager.getInstance().getConfig().cscList = cscCountryList;
                            // The raw array text is saved so that onFailure below can rebuild the
                            // list when a later fetch fails.
                            ConfigManager.getInstance().saveCscList(jsonArray.toString());
                        }
                    }

                    @Override
                    public void onFailure(FunHttpException e) {
                        // Fall back to the cached country list
                        JSONArray jsonArray = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
                        // Rebuilds cscList from the cached text but does not save it again. With
                        // no cached list, the config keeps whatever cscList it had.
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> cscCountryList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                cscCountryList.add(new FPConfig.CscCountry(jsonObject.optString("csc"), jsonObject.optString("name")));
                            }
                            ConfigManager.getInstance().getConfig().cscList = cscCountryList;
                        }
                    }
                }
        );
    }

    /**
     * The phone type sends mobile plus csc, and every other LoginType sends the target as email.
     * codeType is passed through unchanged. The reply is handled by the same send-code callback as
     * sendCodeSession and sendCodeUid.
     */
    public static void sendCode(
            final LoginType loginType,
            final String target,
            final String csc,
            final int codeType,
            final ApiCallback<String> fpCallback
    ) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "bind_type", loginType.getCode());

        if (loginType == LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(params, "mobile", target);
            FunJson.put(params, "csc", csc);
        } else
            FunJson.put(params, "email", target);
        FunJson.put(params, "code_type", codeType);

        send(SEND_CODE, params, obtainSendCodeApiCallback(fpCallback));
    }

    /**
     * Identifies the account by session_key instead of an address, so no mobile, csc or email
     * field is sent.
     */
    public static void sendCodeSession(
            final LoginType loginType,
            final int codeType,
            final String sessionKey,
            final ApiCallback<String> fpCallback
    ) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "bind_type", loginType.getCode());
        FunJson.put(params, "code_type", codeType);

        send(SEND_CODE_SESSION, params, obtainSendCodeApiCallback(fpCallback));
    }

    /**
     * Identifies the account by fp_uid instead of an address or session.
     */
    public static void sendCodeUid(
            final LoginType loginType,
            final long fp_uid,
            final int codeType,
            final ApiCallback<String> fpCallback
    ) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "fp_uid", fp_uid);
        FunJson.put(params, "bind_type", loginType.getCode());
        FunJson.put(params, "code_type", codeType);

        send(SEND_CODE_UID, params, obtainSendCodeApiCallback(fpCallback));
    }

    private static FunCallback obtainSendCodeApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                if (callback != null) {
                    // Data is always the empty string, so callers of the three send-code methods
                    // learn only code and msg.
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<String>(code, msg).setData("")));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<String> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * Uses the same phone-versus-email split as sendCode, plus the code the user entered.
     * loginType is handed to the callback as the fallback type for the returned user.
     */
    public static void login(final LoginType loginType, final String target, final String csc, final String code, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "bind_type", loginType.getCode());

        if (loginType == LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(params, "mobile", target);
            FunJson.put(params, "csc", csc);
        } else
            FunJson.put(params, "email", target);

        FunJson.put(params, "code", code);

        send(LOGIN, params, obtainLoginApiCallback(loginType, fpCallback));
    }

    /**
     * Always uses the phone bind type, both in the request and as the callback's fallback login
     * type.
     */
    public static void quickLogin(final ApiCallback<FPUser> fpCallback, String token, int carrier) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "mobile_quick_login_token", token);
        FunJson.put(params, "carrier", carrier);
        FunJson.put(params, "bind_type", LoginType.KEY_LOGIN_TYPE_PHONE.getCode());

        send(GET_QUICK_LOGIN_INFO, params, obtainLoginApiCallback(LoginType.KEY_LOGIN_TYPE_PHONE, fpCallback));
    }

    public static void loginPwd(final String userName, final String password, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "username", userName);
        FunJson.put(params, "password", password);
    }

    /**
     * Logs in by fp_uid plus a code, with bind_type taken from loginType.
     */
    public static void fpUIDLogin(final LoginType loginType, final long fp_uid, final String code, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "code", code);
        FunJson.put(params, "fp_uid", fp_uid);
        FunJson.put(params, "bind_type", loginType.getCode());

        send(UID_LOGIN, params, obtainLoginApiCallback(loginType, fpCallback));
    }

    public static void sessionLogin(
            final LoginType loginType,
            final String sessionKey,
            final ApiCallback<FPUser> fpCallback
    ) {
        // Delegates with the loading view enabled.
        sessionLogin(true, loginType, sessionKey, fpCallback);
    }

    public static void sessionLogin(
            final boolean isShowLoadingView,
            final LoginType loginType,
            final String sessionKey,
            final ApiCallback<FPUser> fpCallback
    ) {
        // The view is dismissed by obtainLoginApiCallback on both response and failure, so a true
        // flag must be paired with that callback.
        if (isShowLoadingView)
            FPLoadingView.showView();
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);

        send(SESSION_LOGIN, params, obtainLoginApiCallback(loginType, fpCallback));
    }

    /**
     * Shared by every call that returns an FPUser: login, quickLogin, fpUIDLogin, sessionLogin,
     * bind, switchBind, socialBind, socialUnBind and socialLogin. It dismisses the loading view on
     * every outcome, including calls that never showed it.
     */
    private static FunCallback obtainLoginApiCallback(final LoginType loginType, final ApiCallback<FPUser> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();

                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                JSONObject data = FunJson.optJObject(body, "data");
                final FPUser fpUser = new FPUser().parseFromResponseBodyData(data);
                // A login type parsed from the server reply wins. The passed loginType only fills
                // the gap when the reply has none.
                if (fpUser.loginType == null) {
                    fpUser.loginType = loginType;
                }

                // Use the display name of the bound account matching the login type
                if (fpUser.bindInfo != null && fpUser.bindInfo.size() > 0) {
                    // The loop does not break, so the last matching entry wins. With bindInfo
                    // [email "a", phone "b", phone "c"] and a phone login, displayName becomes
                    // "c". If nothing matches, the name parsed from data stays.
                    for (int i = 0; i < fpUser.bindInfo.size(); i++) {
                        if (fpUser.bindInfo.get(i).bindType == loginType) {
                            fpUser.displayName = fpUser.bindInfo.get(i).displayName;
                        }
                    }
                }

                // The parsed user is delivered for any code, including non-zero ones, so callers
                // must check the code before trusting the data.
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPUser>(code, msg).setData(fpUser)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<FPUser> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    // The BI event is recorded only on a transport failure and only when a
                    // callback was supplied. Successful replies, including those with a non-zero
                    // code, log nothing here.
                    BIUtils.loginUserCenter("", loginType.title, false, fpResult.toString());
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * Asks for the games tied to the session. The reply goes through obtainGamesApiCallback.
     */
    public static void getGames(final String sessionKey, final ApiCallback<List<FPGame>> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);

        send(GET_GAME_LIST, params, obtainGamesApiCallback(fpCallback));
    }

    private static FunCallback obtainGamesApiCallback(final ApiCallback<List<FPGame>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                List<FPGame> gameList = null;
                // The list is parsed only for code 0, and any other code yields null data.
                if (code == 0) {
                    JSONObject data = FunJson.optJObject(body, "data");
                    JSONArray games = data.optJSONArray("games");
                    gameList = FPGame.parseJsonArray(games);
                }

                if (callback != null) {
                    // Copied into an effectively final local because the lambda cannot capture the
                    // reassigned gameList.
                    List<FPGame> finalGameList = gameList;
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGame>>(code, msg).setData(finalGameList)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<List<FPGame>> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * search_app_id selects the game whose roles are listed, while the base app_id still carries
     * the SDK's own AppId.
     */
    public static void getRoles(final String appID, final String sessionKey, final ApiCallback<List<FPGameRole>> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "search_app_id", appID);

        send(GET_ROLE_LIST, params, obtainRolesApiCallback(fpCallback));
    }

    private static FunCallback obtainRolesApiCallback(final ApiCallback<List<FPGameRole>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                // Stays null unless the code is 0, so a failed reply gives the callback null data.
                List<FPGameRole> roles = null;
                if (code == 0) {
                    JSONObject data = FunJson.optJObject(body, "data");
                    JSONArray roleList = data.optJSONArray("roles");
                    roles = FPGameRole.parseJsonArray(roleList);
                }

                if (callback != null) {
                    List<FPGameRole> finalRole = roles;
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGameRole>>(code, msg).setData(finalRole)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<List<FPGameRole>> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * Uses the AppId from ConfigManager's build info.
     */
    private static void setBaseParams(JSONObject params) {
        setBaseParams(ConfigManager.getInstance().getBuildInfo().AppId, params);
    }

    /**
     * Values are read on every call, so changes to build info or device state apply to the next
     * request. A later put with the same key replaces the value set here.
     */
    private static void setBaseParams(String appId, JSONObject params) {
        FunJson.put(params, "app_id", appId);
        FunJson.put(params, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(params, "from", "sdk");
        FunJson.put(params, "os", "android");
        FunJson.put(params, "bundle_id", DeviceUtils.getPackageName(FunSdk.getActivity()));
        FunJson.put(params, "lang", ConfigManager.getInstance().getBuildInfo().lang);
        FunJson.put(params, "device_uuid", DeviceUtils.getPlayerUUID());
        FunJson.put(params, "fp_device_id", ConfigManager.getInstance().getBuildInfo().fpDeviceId);
        FunJson.put(params, "device_info", FunDevice.obtainApiDeviceInfo());
        FunJson.put(params, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
    }

    /**
     * The token is nested as verify_data.rid, and captcha_channel is fixed to "sm".
     */
    public static void verifySmCaptcha(final String verifyToken, final ApiCallback<String> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);

        JSONObject verifyData = new JSONObject();
        FunJson.put(verifyData, "rid", verifyToken);

        FunJson.put(params, "verify_data", verifyData);

        FunJson.put(params, "captcha_channel", "sm");

        send(VERIFY_CAPTCHA, params, obtainVerifyCaptchaApiCallback(fpCallback));
    }

    /**
     * Also used by switchBindChecked. Its results carry only code and msg.
     */
    private static FunCallback obtainVerifyCaptchaApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                if (callback != null) {
                    // setData is not called, so the result's data stays at FPResult's default.
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<String>(code, msg)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<String> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * Uses the same phone-versus-email split as login, but sends session_key so the new binding is
     * attached to the current account. The updated user comes back through the login callback.
     */
    public static void bind(final String sessionKey, final LoginType bindType, final String target, final String csc, final String code, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "bind_type", bindType.getCode());

        if (bindType == LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(params, "mobile", target);
            FunJson.put(params, "csc", csc);
        } else
            FunJson.put(params, "email", target);

        FunJson.put(params, "code", code);

        send(BIND_ACCOUNT, params, obtainLoginApiCallback(bindType, fpCallback));
    }

    /**
     * Checks the code for the current binding before switchBind. The reply is read by the captcha
     * callback, so only code and msg reach the caller.
     */
    public static void switchBindChecked(final String sessionKey, final LoginType bindType, final String code, final ApiCallback<String> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "bind_type", bindType.getCode());
        FunJson.put(params, "code", code);

        send(SWITCH_BIND_CHECKED, params, obtainVerifyCaptchaApiCallback(fpCallback));
    }

    /**
     * Sends the same fields as bind but to the switch endpoint, replacing the existing binding of
     * that type.
     */
    public static void switchBind(final String sessionKey, final LoginType bindType, final String target, final String csc, final String code, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "session_key", sessionKey);
        FunJson.put(params, "bind_type", bindType.getCode());

        if (bindType == LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(params, "mobile", target);
            FunJson.put(params, "csc", csc);
        } else
            FunJson.put(params, "email", target);

        FunJson.put(params, "code", code);

        send(SWITCH_BIND, params, obtainLoginApiCallback(bindType, fpCallback));
    }

    /**
     * The loading view appears after the base params are built and is dismissed by the login
     * callback.
     */
    public static void socialBind(final LoginType bindType, final SocialInfo socialInfo, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);

        FPLoadingView.showView();

        // session_key is only sent when the current user already has one. Without it, the request
        // carries only the social fields.
        if (AccountManager.getInstance().getFpUser().sessionKey != null) {
            FunJson.put(params, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        }
        FunJson.put(params, "bind_type", bindType.getCode());
        FunJson.put(params, "social_id", socialInfo.getSocialId());
        FunJson.put(params, "access_token", socialInfo.getSocialToken());
        FunJson.put(params, "social_email", socialInfo.getSocialEmail());
        FunJson.put(params, "social_name", socialInfo.getSocialName());
        FunJson.put(params, "social_data", socialInfo.getSocialData());

        send(SOCIAL_BIND, params, obtainLoginApiCallback(bindType, fpCallback));
    }

    /**
     * Unlike socialBind, session_key is always put, taken from the current AccountManager user.
     */
    public static void socialUnBind(final LoginType bindType, final ApiCallback<FPUser> fpCallback) {
        JSONObject params = new JSONObject();
        setBaseParams(params);

        FunJson.put(params, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        FunJson.put(params, "bind_type", bindType.getCode());

        send(SOCIAL_UNBIND, params, obtainLoginApiCallback(bindType, fpCallback));
    }

    /**
     * The social fields sent match socialBind, but no session is attached.
     */
    public static void socialLogin(final LoginType bindType, final SocialInfo socialInfo, final ApiCallback<FPUser> fpCallback) {
        FPLoadingView.showView();

        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "bind_type", bindType.getCode());
        FunJson.put(params, "social_id", socialInfo.getSocialId());
        FunJson.put(params, "access_token", socialInfo.getSocialToken());
        FunJson.put(params, "social_email", socialInfo.getSocialEmail());
        FunJson.put(params, "social_name", socialInfo.getSocialName());
        FunJson.put(params, "social_data", socialInfo.getSocialData());
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        // For a current guest user, device_id is written again with the Android ID, the same
        // source setBaseParams used.
        if (fpUser != null && fpUser.loginType == LoginType.KEY_LOGIN_TYPE_GUEST) {
            FunJson.put(params, "device_id", DeviceUtils.getAndroidId());
        }

        send(LOGIN_SOCIAL, params, obtainLoginApiCallback(bindType, fpCallback));
    }

    /**
     * Shows the loading view, which obtainLoginInfoApiCallback dismisses on response or failure.
     */
    public static void getLoginInfo(final long fpUID, final ApiCallback<FPLoginInfo> fpCallback) {
        FPLoadingView.showView();
        JSONObject params = new JSONObject();
        setBaseParams(params);
        FunJson.put(params, "fp_uid", fpUID);

        send(GET_LOGIN_INFO, params, obtainLoginInfoApiCallback(fpCallback));
    }

    private static FunCallback obtainLoginInfoApiCallback(final ApiCallback<FPLoginInfo> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {

                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());

                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);

                JSONObject data = FunJson.optJObject(body, "data");
                // Parsed whatever the code is, so a non-zero code still delivers an FPLoginInfo
                // object.
                final FPLoginInfo loginInfo = new FPLoginInfo().parseFromResponseBodyData(data);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPLoginInfo>(code, msg).setData(loginInfo)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", ex.httpInfo(), ex);

                final FPResult<FPLoginInfo> fpResult = handleFailureResponse(ex);

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(fpResult));
                }
            }
        };
    }

    /**
     * All send-based endpoints go through this builder: the full URL is ServerUrl plus the path,
     * the body comes from FPRequestHelper's AES builder, and the timeout is 5 seconds.
     */
    private static FunRequest buildAccountRequest(String url, JSONObject params) {
        String serverUrl = ConfigManager.getInstance().getBuildInfo().ServerUrl;
        return FPRequestHelper.buildAesRequestBuilder(serverUrl + url, params)
                .timeout(5 * 1000)
                .build();
    }

    /**
     * A 403 whose body is {"code":2001,"msg":"x"} yields code 2001 and msg "x". Any other failure,
     * such as a 404 or a 500 with an HTML body, yields the fixed code 101000 and the localized
     * "fp_account_ui__network_err" string.
     */
    public static <T> FPResult<T> handleFailureResponse(FunHttpException exception) {
        FPResult<T> fpResult = new FPResult<>();
        if (isParseErr(exception)) {
            JSONObject body = exception.response().bodyJson();
            fpResult.code = FunJson.optInt(body, "code", -1);
            fpResult.msg = FunJson.optString(body, "msg");
        } else {
            fpResult.code = 101000;
            fpResult.msg = FunResUtil.getString("fp_account_ui__network_err");
        }

        return fpResult;
    }

    /**
     * True only for HTTP 400, 403 or 500 whose body text starts with "{" and ends with "}". Only
     * the braces are checked, not full JSON validity. For example, a 401 with a JSON body returns
     * false.
     */
    public static boolean isParseErr(FunHttpException e) {
        int code = e.httpCode();
        return (code == 400 || code == 403 || code == 500) && e.bodyString() != null && e.bodyString().startsWith("{") && e.bodyString().endsWith("}");
    }

    private static String getCountryCode() {
        String countryCode;
        // Any Throwable from the telephony lookup is printed and treated as an empty code.
        try {
            TelephonyManager tm = (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Throwable e) {
            e.printStackTrace();
            countryCode = "";
        }

        // An empty SIM country falls back to the country of the activity's current locale.
        if (countryCode.isEmpty()) {
            countryCode = FunSdk.getActivity().getResources().getConfiguration().locale.getCountry();
        }

        return countryCode;
    }


    // Sends the request and reports its latency and sizes as a RUM monitoring event before passing the result on
    private static void send(String url, JSONObject params, FunCallback funCallback) {
        // elapsedRealtime measures latency without wall-clock jumps, while currentTimeMillis
        // stamps request_ts. received_ts adds the two: a requestTs of 1000000 with 250 ms latency
        // gives 1000250.
        long startTime = SystemClock.elapsedRealtime();
        long requestTs = System.currentTimeMillis();
        FunRequest request = buildAccountRequest(url, params);

        // This is the same string buildAccountRequest targets, kept here for the monitoring event.
        String http_url = ConfigManager.getInstance().getBuildInfo().ServerUrl + url;

        // The service name is derived from the path once, before sending, and captured by both
        // handlers.
        String service_name = FPHelper.getService_name(url);
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                long receiveTs = SystemClock.elapsedRealtime() - startTime;
                // The request size is the body's content length, or 0 when the request has no
                // body.
                long requestSize = (request.body() != null) ? request.body().contentLength() : 0;

                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", http_url);
                details.put("http_status", response.httpCode());
                details.put("http_latency", receiveTs);
                details.put("request_size", requestSize);
                details.put("response_size", response.bodyContentLength());
                details.put("request_ts", requestTs);
                details.put("received_ts", receiveTs + requestTs);
                Map<String, Object> data = new HashMap<>();
                data.put("details", details);
                data.put("eventName", "service_monitoring");
                data.put("tag", "rum");

                // The monitoring event goes out before the endpoint callback runs, so it is
                // recorded even if that callback throws.
                FunNotify.SendEvent("traceRum", data);

                funCallback.onResponse(response);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                long receiveTs = SystemClock.elapsedRealtime() - startTime;
                long requestSize = (request.body() != null) ? request.body().contentLength() : 0;

                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", http_url);
                details.put("http_status", ex.httpCode());
                details.put("http_latency", receiveTs);
                details.put("request_size", requestSize);
                // response_size is fixed at 0 on failure, and http_status comes from the
                // exception's code.
                details.put("response_size", 0);
                details.put("request_ts", requestTs);
                details.put("received_ts", receiveTs + requestTs);
                Map<String, Object> data = new HashMap<>();
                data.put("details", details);
                data.put("eventName", "service_monitoring");
                data.put("tag", "rum");
                FunNotify.SendEvent("traceRum", data);
                // Forwards the same exception, so the endpoint callback can still read its body
                // through handleFailureResponse.
                funCallback.onFailure(ex);
            }
        });

    }
}
