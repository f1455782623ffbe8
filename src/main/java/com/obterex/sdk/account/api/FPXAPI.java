/*
 * Sends the FPX account requests: guest device login, binding a guest account to another channel,
 * and starting a new game. Each request starts from a common set of app and device fields, is
 * encrypted by the FPX builder in FPRequestHelper, and goes to fpxServerUrl plus a path with a
 * five-second timeout. send times every call and emits a traceRum monitoring event before handing
 * the response on to a result callback. The result callbacks read code, msg and data from the
 * decrypted JSON, store the new FPX session key in AccountManager on success, and pass an FPResult
 * to the caller or to the FPX delegate held by CallbackManager. Failures become an FPResult
 * through handleFailureResponse.
 */
package com.obterex.sdk.account.api;

import android.os.SystemClock;
import android.text.TextUtils;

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
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.RiskCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.platform.view.PlatformActivationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FPXAPI {

    /**
     * Paths are appended to fpxServerUrl; send also passes them to FPHelper to get the service
     * name used for monitoring.
     */
    private static final String START_NEW_GAME = "/api/start_new_game";
    private static final String BIND_UPGRADE = "/api/bind_upgrade";
    private static final String DEVICE_LOGIN = "/api/device_login";

    /**
     * Reports the login through obtainAccountApiCallback. The register_code field is added only
     * while AccountManager holds an activation code.
     */
    public static void guestLogin(final ApiCallback<FPXUserData> FunCallback) {

        FunLog.d("guest login platform ");
        final JSONObject params = new JSONObject();
        setBaseParams(params);
        if (!TextUtils.isEmpty(AccountManager.getInstance().mActivationCode)) {
            FunJson.put(params, "register_code", AccountManager.getInstance().mActivationCode);
        }

        // On a risk check, resend the login with the verification result attached
        send(DEVICE_LOGIN, params, obtainAccountApiCallback(FunCallback, rid -> {
            // The params object from the first attempt is reused, so the resend carries every base
            // field plus verify_data; a null or empty rid resends the params unchanged.
            if (rid != null && !rid.isEmpty()) {
                JSONObject verifyData = new JSONObject();
                FunJson.put(verifyData, "rid", rid);
                FunJson.put(params, "verify_data", verifyData);
                FunJson.put(params, "captcha_channel", "sm");
            }
            // The resend passes no risk callback, so a second risk check cannot start another
            // resend.
            send(DEVICE_LOGIN, params, obtainAccountApiCallback(FunCallback, null));
        }));
    }

  /**
   * Upgrades the current guest to a bound account. The stored FPX session key goes as session_key,
   * the first argument is sent as bind_channel_token, and the channel uid and data are passed
   * through as given.
   */
  public static void accountBind(String FpxGuestSessionKey,String channelUid,String bindChannelId,JSONObject bindChannelData, final ApiCallback<FPXUserData> FunCallback) {

      FunLog.d("guest login platform ");
      final JSONObject params = new JSONObject();
      setBaseParams(params);
      FunJson.put(params, "bind_channel_id", bindChannelId);
      FunJson.put(params, "session_key", AccountManager.getInstance().getFPXSessionkey());
      FunJson.put(params, "bind_channel_token", FpxGuestSessionKey);
      FunJson.put(params, "bind_channel_uid", channelUid);
      FunJson.put(params, "bind_channel_data", bindChannelData);

       // Bind results go through obtainBindApiCallback, which replaces the stored session key on
       // success.
       send(BIND_UPGRADE, params, obtainBindApiCallback(FunCallback, null));
    }

    /**
     * When the loading view is shown, obtainFPXApiCallback dismisses it on both response and
     * failure.
     */
    public static void startNewGame(boolean isShowLoadingView, String sessionKey, final ApiCallback<FPUser> fpCallback) {

        if (isShowLoadingView) {
            FPLoadingView.showView();
        }
        JSONObject params = new JSONObject();
        setBaseParams(params);
        // The session key here is the caller's argument, not the one AccountManager holds.
        FunJson.put(params, "session_key", sessionKey);
        send(START_NEW_GAME, params, obtainFPXApiCallback(fpCallback));

    }

    /**
     * Fills the fields every FPX request carries: app and channel ids from the build info, device
     * identifiers, app version, IP and device level from DeviceUtils, and the bundle id of
     * FunSdk's current activity.
     */
    private static void setBaseParams(JSONObject params) {

        FunJson.put(params, "app_id", ConfigManager.getInstance().getBuildInfo().fpxAppId);
        FunJson.put(params, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(params, "from", "sdk");
        FunJson.put(params, "os", "android");
        FunJson.put(params, "app_version",  DeviceUtils.getVersionName());
        FunJson.put(params, "appsflyer_id", FunDevice.getAppsflyerId());
        FunJson.put(params, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        FunJson.put(params, "device_level", DeviceUtils.getDeviceInfo().deviceLevel);
        FunJson.put(params, "bundle_id", DeviceUtils.getPackageName(FunSdk.getActivity()));
        FunJson.put(params, "lang", ConfigManager.getInstance().getBuildInfo().lang);
        FunJson.put(params, "device_uuid", DeviceUtils.getPlayerUUID());
        FunJson.put(params, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(params, "device_info", FunDevice.obtainApiDeviceInfo());
        FunJson.put(params, "channel_id", ConfigManager.getInstance().getBuildInfo().channelId);
        FunJson.put(params, "package_id", ConfigManager.getInstance().getBuildInfo().packageId);
        FunJson.put(params, "device_tag", DeviceUtils.getDeviceUUID());
        // lang is written a second time here, after the build-info value, so the locale language
        // is the later of the two writes.
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "sub_channel_id", ConfigManager.getInstance().getBuildInfo().subChannelId);

    }

    /**
     * Result handler for startNewGame. An FPUser is built from data for any code, success or not,
     * and is stamped with the current time and the guest login type; code is -1 when the body has
     * none.
     */
    private static FunCallback obtainFPXApiCallback(final ApiCallback<FPUser> funCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code", -1);
                JSONObject data = FunJson.optJObject(body, "data");
                FPUser fpUser = new FPUser();
                fpUser.fpxUserData = new FPXUserData().parseFromResponseBodyData(data);
                fpUser.fpxUserData.loginTime = System.currentTimeMillis();
                fpUser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                if (funCallback != null) {
                    // The caller is reached only on the UI thread; a null callback is skipped
                    // after the loading view has been closed.
                    ThreadUtil.runOnUI(() -> funCallback.onResult(new FPResult(code, msg).setData(fpUser)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", ex.httpInfo(), ex);
                FPResult result = handleFailureResponse(ex);
                if (funCallback != null) {
                    ThreadUtil.runOnUI(() -> funCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Result handler for accountBind. The parsed user data are pushed to the delegate and the new
     * session key is stored only when an FPX delegate is registered and code equals
     * FPX_CODE_SUCCESS. In every response case the result is posted to the UI thread.
     */
    private static FunCallback obtainBindApiCallback(final ApiCallback<FPXUserData> FunCallback, final RiskCallback riskCallback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FunSDKApi|obtainAccountApiCallback] body:[{0}]", response.bodyString());
                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code");
                JSONObject data = FunJson.optJObject(body, "data");
                FPXUserData FPXUserData = new FPXUserData().parseFromResponseBodyData(data);
                if (CallbackManager.getInstance().getFpxDelegate() != null) {
                    if (code == FunApiCode.FPX_CODE_SUCCESS) {
                        CallbackManager.getInstance().getFpxDelegate().upUserData(FPXUserData);
                        AccountManager.getInstance().setFPXSessionkey(FPXUserData.sessionKey);
                    }
                }

                ThreadUtil.runOnUI(() -> FunCallback.onResult(new FPResult(code, msg).setData(FPXUserData)));
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FunSDKApi|obtainAccountApiCallback] failure, {0}", ex.httpInfo());
                FPResult result = handleFailureResponse(ex);
                if (FunCallback != null) {
                    ThreadUtil.runOnUI(() -> FunCallback.onResult(result));
                }
            }
        };
    }


    /**
     * Login result routing. An invite-code request opens the activation view, and the callback
     * gets -9999 in that case (the login waits there).
     */
    private static FunCallback obtainAccountApiCallback(final ApiCallback<FPXUserData> FunCallback, final RiskCallback riskCallback) {
        // Routes each response one of three ways. A register-code request reports -9999 and opens
        // the activation view. With an FPX delegate registered, the delegate's fpxVerify decides
        // what follows. Otherwise the caller gets the server's code, msg and data on the UI
        // thread.
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FunSDKApi|obtainAccountApiCallback] body:[{0}]", response.bodyString());
                JSONObject body = response.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int code = FunJson.optInt(body, "code");
                JSONObject data = FunJson.optJObject(body, "data");
                FPXUserData FPXUserData = new FPXUserData().parseFromResponseBodyData(data);
                // While an activation code is held, any response closes the activation view; if
                // the server again asks for a code, the view is shown again just below.
                if (!TextUtils.isEmpty(AccountManager.getInstance().mActivationCode)) {
                    UIManager.getInstance().closeActivationView();
                }
                if (code == FunApiCode.CODE_ACCOUNT_ENTER_REGISTER_CODE) {
                    // the login waits on the activation page (-9999), which sends the next one with the code
                    if (FunCallback != null) FunCallback.onResult(new FPResult(-9999, msg));
                    PlatformActivationView.showView();
                } else if (FunCallback != null && CallbackManager.getInstance().getFpxDelegate() != null) {
                    // The session key is stored before fpxVerify runs, so the delegate already
                    // sees the new key.
                    if (code == FunApiCode.FPX_CODE_SUCCESS) {
                        AccountManager.getInstance().setFPXSessionkey(FPXUserData.sessionKey);
                    } else{
                        // On any other code the callback first gets -9999, and fpxVerify still
                        // runs with the real code and msg.
                        FunCallback.onResult(new FPResult(-9999, msg));
                    }
                    // The delegate also receives the callback and the risk callback. For the first
                    // guestLogin attempt the risk callback is the resend lambda; for the resend it
                    // is null.
                    CallbackManager.getInstance().getFpxDelegate().fpxVerify(code, msg, FPXUserData, FunCallback, riskCallback);
                } else if (FunCallback != null) {
                    ThreadUtil.runOnUI(() -> FunCallback.onResult(new FPResult(code, msg).setData(FPXUserData)));
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.e("[FunSDKApi|obtainAccountApiCallback] failure, {0}", ex.httpInfo());
                FPResult result = handleFailureResponse(ex);
                if (FunCallback != null) {
                    ThreadUtil.runOnUI(() -> FunCallback.onResult(result));
                }
            }
        };
    }

    /**
     * Wraps the result callback so that every response or failure first emits a service_monitoring
     * event through FunNotify. Latency is measured with elapsedRealtime, while request_ts is
     * wall-clock time. received_ts is request_ts plus latency: for example, 1,000,000 plus 250 ms
     * of latency gives 1,000,250.
     */
    private static void send(String uri, JSONObject params, FunCallback funCallback) {
        long requestTime = SystemClock.elapsedRealtime();
        long requestTS = System.currentTimeMillis();
        // The built request is kept so that its body length can be reported after the call.
        FunRequest request = buildAccountRequestForFPX(uri, params);
        String http_url = ConfigManager.getInstance().getBuildInfo().fpxServerUrl + uri;
        // The service name is derived from the path alone; http_url joins that path to
        // fpxServerUrl.
        String service_name = FPHelper.getService_name(uri);
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                long duration = SystemClock.elapsedRealtime() - requestTime;
                long requestSize = 0;
                if (request.body() != null) {
                    requestSize = request.body().contentLength();
                }
                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", http_url);
                details.put("http_status", response.httpCode());
                details.put("http_latency", duration);
                details.put("request_size", requestSize);
                details.put("response_size", response.bodyContentLength());
                details.put("request_ts", requestTS);
                details.put("received_ts", requestTS + duration);
                Map<String, Object> event = new HashMap<>();
                event.put("details", details);
                event.put("eventName", "service_monitoring");
                event.put("tag", "rum");
                FunNotify.SendEvent("traceRum", event);
                funCallback.onResponse(response);
            }

            @Override
            public void onFailure(FunHttpException e) {
                long duration = SystemClock.elapsedRealtime() - requestTime;
                long requestSize = 0;
                if (request.body() != null) {
                    requestSize = request.body().contentLength();
                }
                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", http_url);
                // On failure, the status comes from the exception and response_size is reported as
                // 0.
                details.put("http_status", e.httpCode());
                details.put("http_latency", duration);
                details.put("request_size", requestSize);
                details.put("response_size", 0);
                details.put("request_ts", requestTS);
                details.put("received_ts", requestTS + duration);
                Map<String, Object> event = new HashMap<>();
                event.put("details", details);
                event.put("eventName", "service_monitoring");
                event.put("tag", "rum");
                FunNotify.SendEvent("traceRum", event);
                // In both paths the result callback runs only after the event has been sent.
                funCallback.onFailure(e);
            }
        });
    }

    /**
     * Adds a 5000 ms timeout to the FPX-encrypted request; the URL is the same fpxServerUrl plus
     * uri that send reports.
     */
    private static FunRequest buildAccountRequestForFPX(String uri, JSONObject params) {
        return FPRequestHelper.buildAesRequestBuilderForFPX(ConfigManager.getInstance().getBuildInfo().fpxServerUrl + uri, params)
                .timeout(5000)
                .build();
    }

    /**
     * Turns a failed call into an FPResult. If the status is 400, 403 or 500 and the body looks
     * like JSON, code and msg come from that body, with code -1 if it is missing. For anything
     * else the code is E_HTTP_ERROR (101000) and the msg is the localized
     * fp_account_ui__network_err string.
     */
    public static <T> FPResult<T> handleFailureResponse(FunHttpException e) {

        FPResult result = new FPResult();
        if (isParseErr(e)) {
            JSONObject bodyJson = e.response().bodyJson();
            result.code = FunJson.optInt(bodyJson, "code", -1);
            result.msg = FunJson.optString(bodyJson, "msg");
        } else {
            result.code = FunApiCode.E_HTTP_ERROR;
            result.msg = FunResUtil.getString("fp_account_ui__network_err");
        }
        return result;
    }

    /**
     * Checks only the status and the shape of the body text. A 403 whose body is {"code":110018}
     * gives true; a 404, or a 500 with an HTML page, gives false. The text is not parsed, so a
     * body that starts with { and ends with } but is not valid JSON still passes.
     */
    public static boolean isParseErr(FunHttpException e) {
        int httpCode = e.httpCode();
        return (httpCode == FunApiCode.HTTP_400
                || httpCode == FunApiCode.HTTP_403
                || httpCode == FunApiCode.HTTP_500)
                && e.bodyString() != null
                && e.bodyString().startsWith("{")
                && e.bodyString().endsWith("}");
    }

}
