/*
 * Fetches the newest help-center notice from the server and passes the outcome to a listener
 * supplied by the caller. getNewNotice reads the shared KGConfig from KGHelpCenter, builds a JSON
 * body, signs it with signature and posts it through send. send wraps the caller's callback so
 * that each response or failure first emits a "service_monitoring" event with timing and size
 * figures, and only then reaches the original callback. Results reach the listener as a code, a
 * message and an optional data object, and local problems use code 1001.
 */
package com.obterex.fptickets;

import android.os.SystemClock;
import android.text.TextUtils;

import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ApiManager {

    /**
     * This path is appended to config.baseUrl to form the request URL. It is also passed to send,
     * where its last segment becomes the monitoring service name.
     */
    private static String GET_NOTICE_API = "/api/fpx/notice";

    /**
     * On a parsed server reply the listener gets the body's code, msg and data. On an HTTP or
     * transport failure it gets the HTTP code, a message and null data.
     */
    public interface OnGetNewNoticeListener {
        void onGetNewNoticeFinish(int code, String msg, JSONObject result);
    }

    /**
     * The listener is used without a null check, so it must be non-null. The method returns at
     * once and the result arrives later through the callback.
     */
    public static void getNewNotice(final OnGetNewNoticeListener onGetNewNoticeListener) {

        final KGConfig config = KGHelpCenter.Instance().getConfig();
        // Without a config the request cannot be built, so the listener gets 1001 at once and
        // nothing is sent or reported.
        if (config == null) {
            onGetNewNoticeListener.onGetNewNoticeFinish(1001, "init fail", null);
            return;
        }

        if (TextUtils.isEmpty(config.apiAppId) || TextUtils.isEmpty(config.secretKey)) {
            config.apiAppId = "YOUR_API_APP_ID";
            config.secretKey = "YOUR_API_SECRET_KEY";
        }
        // Put order matters here. Android's JSONObject keeps insertion order and signature walks
        // the keys in that order, so reordering or adding a put changes the string the server must
        // rebuild.
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "account_id", config.accountId);
        FunJson.put(jsonObject, "appId", config.apiAppId);
        FunJson.put(jsonObject, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(jsonObject, "fpx_app_id", config.appId);
        FunJson.put(jsonObject, "role_id", config.roleId);
        // KGConfig defaults scene to -1, so an unset scene is sent as 1, while a scene of 3 is
        // sent unchanged.
        FunJson.put(jsonObject, "scene", config.scene < 0 ? 1 : config.scene);
        FunJson.put(jsonObject, "sid", config.serverId);
        FunJson.put(jsonObject, "ts", System.currentTimeMillis());
        // auth is added after signing, so it is not part of the signed string.
        FunJson.put(jsonObject,"auth", signature(config.secretKey, jsonObject));

        FunRequestBody body = FunRequestBody.createJsonBody(jsonObject.toString());
        FunRequest request = new FunRequest.Builder().url(config.baseUrl + GET_NOTICE_API).post(body).toUIThread().build();

        send(GET_NOTICE_API, request, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {

                try {
                    // A successful HTTP status still carries an application result. Its code, msg
                    // and data are read from the body, falling back to -1, an empty string and
                    // null when a key is absent.
                    if (funResponse.isSuccessful()) {

                        FunLog.i("[sdk-log-help]", "[from-unity|getNewNotice]==> ", funResponse.bodyString());
                        JSONObject bodyJson = funResponse.bodyJson();
                        int code = bodyJson.has("code") ? bodyJson.optInt("code") : -1;
                        String msg = bodyJson.has("msg") ? bodyJson.optString("msg") : "";
                        JSONObject data = bodyJson.has("data") ? bodyJson.optJSONObject("data") : null;
                        onGetNewNoticeListener.onGetNewNoticeFinish(code, msg, data);
                        // The report's second argument is 1 only on this parsed-success path, and
                        // 0 on every other outcome after sending.
                        KGHelpCenter.Instance().BiMsgReport(1, 1);
                    } else {
                        onGetNewNoticeListener.onGetNewNoticeFinish(funResponse.httpCode(), funResponse.msg(), null);
                        KGHelpCenter.Instance().BiMsgReport(1, 0);
                    }

                } catch (Throwable e) {
                    // Any throwable while reading the body, such as a body that is not JSON, ends
                    // here with 1001 and the exception message, which may be null.
                    onGetNewNoticeListener.onGetNewNoticeFinish(1001, e.getMessage(), null);
                    KGHelpCenter.Instance().BiMsgReport(1, 0);
                }

            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.i("[sdk-log-help]", "[from-unity|getNewNotice]  error==> ", e.httpCode());
                // The failure's HTTP code and raw body text take the place of a server code and
                // message.
                onGetNewNoticeListener.onGetNewNoticeFinish(e.httpCode(), e.bodyString(), null);
                KGHelpCenter.Instance().BiMsgReport(1, 0);
            }
        });
    }

    // HMAC-SHA256 over "key=value" pairs joined with '&', in the JSON's key order
    private static String signature(String secretKey, JSONObject jsonObject) {
        StringBuilder builder = new StringBuilder();
        // Pairs are joined as key=value with '&' only between them, giving for example
        // account_id=A&appId=B&...&ts=12345.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            builder.append(key).append("=").append(value);
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }
        return KGEncrypt.hmacSHA256Encrypt(secretKey, builder.toString());
    }

    /**
     * The start is recorded here, the request is delegated to FunHttpHelper, and for either
     * outcome a "traceRum" event is sent before the result is forwarded to callback.
     */
    private static void send(final String url, final FunRequest funRequest, final FunCallback callback) {
        // Latency comes from the monotonic elapsedRealtime clock, while timeMillis keeps the
        // wall-clock start so timestamps can be reported in wall time.
        final long startTime = SystemClock.elapsedRealtime();
        final long timeMillis = System.currentTimeMillis();
        // The name is computed once, before sending; GET_NOTICE_API gives "hc-notice".
        final String service_name = getService_name(url);
        FunHttpHelper.send(funRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                Map<String, Object> dataMap = new HashMap<>();
                long diff = SystemClock.elapsedRealtime() - startTime;
                // A request without a body counts as size 0.
                long requestSize = funRequest.body() != null ? funRequest.body().contentLength() : 0;

                // The config is read again when the response arrives, not when the request is
                // sent.
                KGConfig config = KGHelpCenter.Instance().getConfig();
                dataMap.put("service_name", service_name);
                dataMap.put("protocol", "http");
                dataMap.put("http_url", (config != null ? config.baseUrl : null) + url);
                dataMap.put("http_status", funResponse.httpCode());
                dataMap.put("http_latency", diff);
                dataMap.put("request_size", requestSize);
                dataMap.put("response_size", funResponse.bodyContentLength());
                dataMap.put("request_ts", timeMillis);
                // received_ts is the wall-clock start plus the measured latency, so a call started
                // at T that took 250 ms reports T + 250.
                dataMap.put("received_ts", timeMillis + diff);

                Map<String, Object> traceRum = new HashMap<>();
                traceRum.put("details", dataMap);
                traceRum.put("eventName", "service_monitoring");
                traceRum.put("tag", "rum");
                FunNotify.SendEvent("traceRum", traceRum);

                callback.onResponse(funResponse);
            }

            @Override
            public void onFailure(FunHttpException e) {
                Map<String, Object> dataMap = new HashMap<>();
                long diff = SystemClock.elapsedRealtime() - startTime;
                long requestSize = funRequest.body() != null ? funRequest.body().contentLength() : 0;

                KGConfig config = KGHelpCenter.Instance().getConfig();
                dataMap.put("service_name", service_name);
                dataMap.put("protocol", "http");
                dataMap.put("http_url", (config != null ? config.baseUrl : null) + url);
                dataMap.put("http_status", e.httpCode());
                dataMap.put("http_latency", diff);
                dataMap.put("request_size", requestSize);
                // On failure no response body is read, so the response size is reported as 0.
                dataMap.put("response_size", 0);
                dataMap.put("request_ts", timeMillis);
                dataMap.put("received_ts", timeMillis + diff);
                Map<String, Object> traceRum = new HashMap<>();
                traceRum.put("details", dataMap);
                traceRum.put("eventName", "service_monitoring");
                traceRum.put("tag", "rum");
                FunNotify.SendEvent("traceRum", traceRum);

                callback.onFailure(e);
            }
        });
    }

    /**
     * The result is "hc-" plus the last '/'-separated segment: "/api/fpx/notice" gives
     * "hc-notice". Java's split drops trailing empty strings, so "/api/" gives "hc-api". A path
     * made only of slashes splits to an empty array, which the length check turns into an empty
     * name, as with a null or empty path.
     */
    private static String getService_name(String api) {
        if (!TextUtils.isEmpty(api)) {
            String[] split = api.split("/");
            if (split.length > 0) {
                return "hc-" + split[split.length - 1];
            }
        }
        return "";
    }
}
