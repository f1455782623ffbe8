/*
 * Builds encrypted POST requests for two server key sets, the main one and the FPX one, and wraps
 * their responses so the body is decrypted when it is read. On the request side, the JSON body is
 * turned into text and AES-CBC encrypted with the set's key and IV. The plaintext is signed with
 * HMAC-SHA256 under the set's app secret for the AUTH header, and the request also gets a Sec-Tag
 * of app id plus API version and a device token header. Each builder installs the interceptor for
 * its own key set, so the response is Base64-decoded and AES-decrypted with the same key and IV
 * that encrypted the request.
 */
package com.obterex.sdk.account.api;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.impl.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Holds only static methods; callers take the returned builder, add options such as a timeout, and
 * build the request themselves, as FPXAPI does.
 */
public final class FPRequestHelper {

    /**
     * Request for the main key set (ApiKey, ApiIV, AppSecret, AppId). The body is sent encrypted,
     * but AUTH is computed over the unencrypted JSON text, so the receiver must decrypt before it
     * can check the signature.
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject body) {
        String bodyText = body.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", bodyText);
        String bodyTextEncrypted = FunEncrypt.aesCBCEncrypt(ConfigManager.getInstance().getBuildInfo().ApiKey, ConfigManager.getInstance().getBuildInfo().ApiIV, bodyText);
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", bodyTextEncrypted);
        FunRequestBody requestBody = FunRequestBody.createTextBody(bodyTextEncrypted);

        String fpDeviceToken = ConfigManager.getInstance().getBuildInfo().fpDeviceToken;
        // TextUtils.isEmpty covers both a null and a zero-length token; either case falls back to
        // the token FunDevice supplies.
        if (TextUtils.isEmpty(fpDeviceToken)) {
            fpDeviceToken = FunDevice.getFpDeviceToken();
        }

        // The device token goes out under the header name fp_device_token here, while the FPX
        // builder uses Fp-Device-Token.
        return new FunRequest.Builder().url(url).post(requestBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(ConfigManager.getInstance().getBuildInfo().AppSecret, bodyText))
                .addHeader("Sec-Tag", ConfigManager.getInstance().getBuildInfo().AppId + "-" + ConfigManager.getInstance().getBuildInfo().ApiVersion)
                .addHeader("fp_device_token", fpDeviceToken)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    /**
     * Same steps as the main builder, but the key, IV, app secret and app id come from the fpx
     * fields; only ApiVersion is shared with the main set. FPXAPI sends every one of its requests
     * through this builder.
     */
    public static FunRequest.Builder buildAesRequestBuilderForFPX(String url, JSONObject body) {
        String bodyText = body.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", bodyText);
        String bodyTextEncrypted = FunEncrypt.aesCBCEncrypt(ConfigManager.getInstance().getBuildInfo().fpxApiKey, ConfigManager.getInstance().getBuildInfo().fpxApiIV, bodyText);
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", bodyTextEncrypted);
        FunRequestBody requestBody = FunRequestBody.createTextBody(bodyTextEncrypted);

        String fpDeviceToken = ConfigManager.getInstance().getBuildInfo().fpDeviceToken;
        if (TextUtils.isEmpty(fpDeviceToken)){
            fpDeviceToken = FunDevice.getFpDeviceToken();
        }

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] fpDeviceToken====="+fpDeviceToken);
        return new FunRequest.Builder().url(url).post(requestBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(ConfigManager.getInstance().getBuildInfo().fpxAppSecret, bodyText))
                .addHeader("Sec-Tag", ConfigManager.getInstance().getBuildInfo().fpxAppId + "-" + ConfigManager.getInstance().getBuildInfo().ApiVersion)
                .addHeader("Fp-Device-Token",fpDeviceToken)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptorForFPX());
    }


    /**
     * Response wrapper for the main key set. It copies the request, HTTP code and message into a
     * new response and, except for HTTP code -1, replaces the body with one that decrypts lazily.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {

        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse old) {
                FunResponse.Builder builder = new FunResponse.Builder().request(old.request()).httpCode(old.httpCode()).msg(old.msg());
                // For HTTP code -1 the copy is returned with no body at all, so no decryption is
                // attempted.
                if (old.httpCode() == -1) {
                    return builder.build();
                }

                return builder
                        .body(new IFunResponseBody() {
                            // Cache for the decrypted body; it stays null until the first bytes()
                            // call and is then kept for every later read.
                            private byte[] bytes;
                            @Override
                            public long contentLength() {
                                // Reports the length of the body as received, which is the Base64
                                // ciphertext, not the decrypted bytes.
                                return old.bodyContentLength();
                            }

                            @Override
                            public String contentType() {
                                return old.bodyContentType();
                            }

                            @Override
                            public String string() {
                                // Decodes the decrypted bytes as UTF-8, triggering decryption if
                                // nothing has been read yet.
                                return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                            }

                            @Override
                            public byte[] bytes() {

                                // Decrypts only once: the encoded body is read from the original
                                // response, Base64-decoded without line wrapping, then AES-CBC
                                // decrypted with ApiKey and ApiIV.
                                if (bytes == null) {
                                    try {
                                        byte[] src = old.bodyBytes();
                                        FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                        byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                        FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                        bytes = FunEncrypt.aesCBCDecryptToBytes(ConfigManager.getInstance().getBuildInfo().ApiKey, ConfigManager.getInstance().getBuildInfo().ApiIV, decodeSrc);
                                    } catch (Exception e) {
                                        FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                        // Any failure in reading, decoding or decryption leaves an
                                        // empty array in the cache, so later reads return empty
                                        // content and the decryption is not retried.
                                        bytes = new byte[0];
                                    }
                                }
                                return bytes;
                            }

                            @Override
                            public InputStream byteStream() {
                                // Each call returns a new stream over the same cached bytes, so
                                // the body can be read more than once.
                                return new ByteArrayInputStream(bytes());
                            }

                            @Override
                            public void close() {

                            }
                        })
                        .build();
            }
        };
    }

    /**
     * Same wrapper as for the main set, but the body is decrypted with fpxApiKey and fpxApiIV; it
     * must stay paired with the FPX request builder.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptorForFPX() {

        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse old) {
                FunResponse.Builder builder = new FunResponse.Builder().request(old.request()).httpCode(old.httpCode()).msg(old.msg());
                if (old.httpCode() == -1) {
                    return builder.build();
                }

                return builder
                        .body(new IFunResponseBody() {
                            private byte[] bytes;
                            @Override
                            public long contentLength() {
                                return old.bodyContentLength();
                            }

                            @Override
                            public String contentType() {
                                return old.bodyContentType();
                            }

                            @Override
                            public String string() {
                                return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                            }

                            @Override
                            public byte[] bytes() {

                                if (bytes == null) {
                                    try {
                                        byte[] src = old.bodyBytes();
                                        FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                        byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                        FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                        // Uses the FPX key and IV; a body encrypted with the main
                                        // set would fail here and end up as an empty array.
                                        bytes = FunEncrypt.aesCBCDecryptToBytes(ConfigManager.getInstance().getBuildInfo().fpxApiKey, ConfigManager.getInstance().getBuildInfo().fpxApiIV, decodeSrc);
                                    } catch (Exception e) {
                                        FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                        bytes = new byte[0];
                                    }
                                }
                                return bytes;
                            }

                            @Override
                            public InputStream byteStream() {
                                return new ByteArrayInputStream(bytes());
                            }

                            @Override
                            public void close() {

                            }
                        })
                        .build();
            }
        };
    }

}
