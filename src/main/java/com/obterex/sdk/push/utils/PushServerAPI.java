/*
 * Client for the push server's apiv2 endpoints: it registers a device token, adds and cancels
 * scheduled push tasks, and subscribes to or unsubscribes from topics. Every request starts from
 * getPushParams, adds its endpoint fields, and is built by buildAesRequestBuilder. That builder
 * AES-CBC encrypts the JSON, signs the plaintext, and installs an interceptor that decrypts the
 * reply. Callbacks run on the UI thread with an 8 second timeout. A call that reaches onResponse
 * becomes code 1 "ok" without reading the body, and failures are converted by
 * handleFailureResponse.
 */
package com.obterex.sdk.push.utils;

import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class PushServerAPI {

    /**
     * 注册 DeviceToken
     *
     * @param device_token device_token
     * @param callback     callback
     */
    public static void registerDeviceToken(final String device_token, final ResultCallback<PushResult<String>> callback) {
        // Sends the token with the bundle id, FcmPushConfig.lang and channel "gcm". On success the
        // callback gets the same token back as data. FunSdk.getActivity must be non-null because
        // its package name is read here.
        JSONObject paramsJson = getPushParams();
        FunJson.put(paramsJson, "device_token", device_token);
        FunJson.put(paramsJson, "lang", FcmPushConfig.lang);
        FunJson.put(paramsJson, "channel", "gcm");
        FunJson.put(paramsJson, "bundle_id", FunSdk.getActivity().getPackageName());
        FunJson.put(paramsJson, "device_type", FunDevice.getDeviceType());
        final FunRequest request = buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/register", paramsJson)
                .toUIThread()
                .timeout(8 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                    // The response body is never inspected; reaching onResponse is treated as
                    // success.
                    PushResult<String> result = new PushResult<>(1, "ok");
                    result.data = device_token;
                    // callback is called without a null check, so every caller must pass one; this
                    // holds for all the endpoints below.
                    callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                PushResult<String> result = PushServerAPI.handleFailureResponse(ex);
                callback.onResult(result);
            }
        });
    }

    /**
     * 添加推送任务
     *
     * @param notification notification
     * @param callback     callback
     */
    public static void addPushTask(FPNotification notification, final ResultCallback<PushResult<Void>> callback) {
        JSONObject paramsJson = getPushParams();
        // Uses the cached FCMPushService.deviceToken, which is empty if no token has been obtained
        // yet.
        FunJson.put(paramsJson, "device_token", FCMPushService.deviceToken);
        // Repeating tasks send type 1 with intervalSeconds, and one-off tasks send type 2 with
        // delaySeconds, both in the "interval" field. For example, a one-off task with a 60 second
        // delay sends type 2 and interval 60.
        if (notification.repeat) {
            FunJson.put(paramsJson, "type", 1);// 推送类型： 1 循环推送 2 单次推送
            FunJson.put(paramsJson, "interval", notification.intervalSeconds);// 推送间隔时间 单位秒
        } else {
            FunJson.put(paramsJson, "type", 2);// 推送类型： 1 循环推送 2 单次推送
            FunJson.put(paramsJson, "interval", notification.delaySeconds);// 推送延迟时间 单位秒
        }
        FunJson.put(paramsJson, "title", notification.title);
        FunJson.put(paramsJson, "msg", notification.message);
        // The numeric id is sent as a string; cancelPushTask sends the same string form for the
        // same id.
        FunJson.put(paramsJson, "message_id", String.valueOf(notification.id));
        // The language here comes from the device locale, unlike registerDeviceToken, which uses
        // FcmPushConfig.lang.
        FunJson.put(paramsJson, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(paramsJson, "channel", "gcm");
        FunJson.put(paramsJson, "device_type", FunDevice.getDeviceType());
        final FunRequest request = buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/add_task", paramsJson)
                .toUIThread()
                .timeout(8 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                PushResult<Void> result = PushServerAPI.handleFailureResponse(ex);
                callback.onResult(result);
            }
        });
    }

    /**
     * 取消推送任务
     *
     * @param notificationId
     */
    public static void cancelPushTask(int notificationId, final ResultCallback<PushResult<Void>> callback) {
        // Identifies the task by message_id together with the common app and user ids. No device
        // token is sent.
        JSONObject paramsJson = getPushParams();
        FunJson.put(paramsJson, "message_id", String.valueOf(notificationId));
        FunJson.put(paramsJson, "channel", "gcm");
        final FunRequest request = buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/cancel_task", paramsJson)
                .toUIThread()
                .timeout(8 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                PushResult<Void> result = PushServerAPI.handleFailureResponse(ex);
                callback.onResult(result);
            }
        });
    }

    /**
     * 订阅
     */
    public static void subscribeTopics(List<String> topics, final ResultCallback<PushResult<Void>> callback) {
        JSONObject paramsJson = getPushParams();
        // Topics are sent with the bundle id and the common ids, but without a device token or
        // channel.
        FunJson.put(paramsJson, "topics", topics);
        FunJson.put(paramsJson, "bundle_id", FunSdk.getActivity().getPackageName());

        // FunSdk.getActivity must be non-null for the bundle id read above; the same holds in
        // unsubscribeTopics.
        final FunRequest request = buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/subscribe", paramsJson)
                .toUIThread()
                .timeout(8 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                PushResult<Void> result = PushServerAPI.handleFailureResponse(ex);
                callback.onResult(result);
            }
        });
    }

    /**
     * 取消订阅
     *
     * @param topics
     * @param callback
     */
    public static void unsubscribeTopics(List<String> topics, final ResultCallback<PushResult<Void>> callback) {
        JSONObject paramsJson = getPushParams();
        FunJson.put(paramsJson, "topics", topics);
        FunJson.put(paramsJson, "bundle_id", FunSdk.getActivity().getPackageName());

        final FunRequest request = buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/unsubscribe", paramsJson)
                .toUIThread()
                .timeout(8 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                // Failures are converted the same way as in the other endpoints, only written
                // inline.
                callback.onResult(PushServerAPI.handleFailureResponse(ex));
            }
        });
    }

    /**
     * Base fields for every request. appId and userId are read from FcmPushConfig on each call, so
     * a change to them applies to later requests.
     */
    public static JSONObject getPushParams() {
        JSONObject paramsJson = new JSONObject();
        FunJson.put(paramsJson, "app_id", FcmPushConfig.appId);
        FunJson.put(paramsJson, "user_id", FcmPushConfig.userId);
        return paramsJson;
    }

    /**
     * A failure counts as a structured server error only for HTTP 400, 403 or 500 with a body that
     * starts with "{" and ends with "}". Only the first and last characters are checked, not the
     * full JSON.
     */
    public static boolean isParseErr(FunHttpException e) {
        int httpCode = e.httpCode();
        if (httpCode == 400 || httpCode == 403 || httpCode == 500) {
            if (e.bodyString() != null && e.bodyString().startsWith("{") && e.bodyString().endsWith("}")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Structured errors keep the body's code and msg. Anything else gets code 101000 and the HTTP
     * info text. For example, a 403 with body {"code":5,"msg":"bad"} gives code 5 and msg "bad",
     * while a 404 gives 101000.
     */
    public static <T> PushResult<T> handleFailureResponse(FunHttpException httpException) {
        PushResult<T> result = new PushResult<>();
        if (PushServerAPI.isParseErr(httpException)) {
            JSONObject body = httpException.response().bodyJson();
            result.code = FunJson.optInt(body, "code");
            result.msg = FunJson.optString(body, "msg");
        } else {
            result.code = 101000;
            result.msg = httpException.httpInfo();
        }
        return result;
    }

    private static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject paramsJson) {
        // The same plaintext JSON is both encrypted into the body and signed for the AUTH header,
        // so the signature covers the unencrypted parameters.
        String paramsText = paramsJson.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        // Key, IV and app secret all come from FcmPushConfig. The IV string is turned into bytes
        // with the platform default charset.
        FunRequestBody requestBody = FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(FcmPushConfig.mApiKey, FcmPushConfig.mApiIV.getBytes(), paramsText));
        return new FunRequest.Builder().url(url).post(requestBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FcmPushConfig.mAppSecret, paramsText))
                .addHeader("Sec-Tag", FcmPushConfig.appId + "-v1")
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }


    /**
     * Returns a copy of each response with the request, status and message kept and the body
     * replaced by one that decrypts the original body on first read.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(FunResponse response) {
                FunResponse.Builder newResponseBuilder = new FunResponse.Builder()
                        .request(response.request())
                        .httpCode(response.httpCode())
                        .msg(response.msg());
                // A status of -1 gets a copy with no body at all.
                if (response.httpCode() == -1) {
                    return newResponseBuilder.build();
                }
                return newResponseBuilder
                        .body(new IFunResponseBody() {
                            private byte[] bytes;

                            @Override
                            public long contentLength() {
                                // Length and type describe the original encrypted body, not the
                                // decrypted bytes.
                                return response.bodyContentLength();
                            }

                            @Override
                            public String contentType() {
                                return response.bodyContentType();
                            }

                            @Override
                            public String string() {
                                return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                            }

                            @Override
                            public byte[] bytes() {
                                // Decrypts once and caches the result, so string, bytes and
                                // byteStream all reuse the same array.
                                if (bytes == null) {
                                    try {
                                        byte[] src = response.bodyBytes();
                                        FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                        // The body is Base64 text of the AES-CBC ciphertext and is
                                        // decrypted with the same key and IV used for requests.
                                        byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                        FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                        bytes = FunEncrypt.aesCBCDecryptToBytes(FcmPushConfig.mApiKey, FcmPushConfig.mApiIV.getBytes(), decodeSrc);
                                    } catch (Exception e) {
                                        FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                        // Any decode or decrypt error yields an empty body instead
                                        // of an exception, so string() then returns an empty
                                        // string.
                                        bytes = new byte[0];
                                    }
                                }
                                return bytes;
                            }

                            @Override
                            public InputStream byteStream() {
                                return new ByteArrayInputStream(bytes());
                            }

                            // Nothing to release, because the decrypted bytes are held in memory.
                            @Override
                            public void close() {

                            }
                        }).build();
            }
        };
    }
}
