/*
 * Builds encrypted POST requests and decrypts their responses. The instance is created lazily and
 * reads app_id and app_secret from the wrapper config once. Each builder then turns the params
 * into text, sends that text AES-CBC encrypted, signs the plain text with HMAC-SHA256 in the AUTH
 * header, and adds identifying headers. The response interceptor it attaches wraps the raw body,
 * so reading the body Base64-decodes it and decrypts it with the same key and IV.
 */
package com.obterex.sdk.fpx.core.http.helper;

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
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class FunRequestHelper {

    private final String apiVersion = "v1";
    private final String appId;
    private final String appSecret;
    private final String apiKey;
    private final String apiIv;

    /**
     * Reads the config when the first instance is built, so the config must be set before the
     * first getInstance call. If getFpxConfig returns null, toString throws here.
     */
    public FunRequestHelper(){
        this.appId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
        this.appSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
        this.apiKey = "YOUR_AES_API_KEY";
        this.apiIv = "1234567890abcdef";
    }

    static FunRequestHelper instance;

    public static FunRequestHelper getInstance(){
        // Built on the first call only. All fields are final, so config changes made later are
        // never picked up.
        if (instance == null) {
            instance = new FunRequestHelper();
        }

        return instance;
    }

    public String getApiIv() {
        return apiIv;
    }

    public String getApiKey() {
        return apiKey;
    }


    /**
     * <p>AES加密请求</p>
     * <p>添加AUTH签名</p>
     *
     * @param url
     * @param params
     * @return builder
     */
    public FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        // AUTH signs this plain text, not the encrypted body that is sent.
        String rawText = params.toString();

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", rawText);

        // The IV bytes come from getBytes() with the platform default charset.
        FunRequestBody reqBody = FunRequestBody.createTextBody(FunEncrypt.aesCBCEncrypt(apiKey, apiIv.getBytes(),rawText));
        return new FunRequest.Builder()
                .url(url)
                .post(reqBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(appSecret , rawText))
                .addHeader("Sec-Tag", appId+"-"+apiVersion)
                .addHeader("Fp-Device-Token", FunDevice.getFpDeviceToken())
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }


    /**
     * <p>AES加密请求</p>
     * <p>添加AUTH签名</p>
     *
     * @param url
     * @param params
     * @return builder
     */
    public FunRequest.Builder buildAesRequestBuilderByConfig(String url, JSONObject params) {
        // Same as buildAesRequestBuilder, except that it also sets a Content-Type header of
        // application/json.
        String rawText = params.toString();

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", rawText);

        FunRequestBody reqBody = FunRequestBody.createTextBody(FunEncrypt.aesCBCEncrypt(apiKey, apiIv.getBytes(),rawText));
        return new FunRequest.Builder()
                .url(url)
                .post(reqBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(appSecret , rawText))
                .addHeader("Sec-Tag", appId+"-"+apiVersion)
                .addHeader("Fp-Device-Token", FunDevice.getFpDeviceToken())
                .addHeader("Content-Type", "application/json")
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());

    }



    /**
     * AES解密Response Body
     * @return FunResponseInterceptor
     */
    private IFunResponseInterceptor obtainAesDecryptResponseInterceptor(){
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(FunResponse response) {
                // Request, status and message are copied to the new response; only the body is
                // replaced.
                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(response.request())
                        .httpCode(response.httpCode())
                        .msg(response.msg());

                // no response received
                if (response.httpCode() == -1) {
                    // The rebuilt response carries no body in this case.
                    return builder.build();
                }

                return builder
                        .body(new IFunResponseBody() {
                            /**
                             * 优化：只会提取一次bytes，存到内存中，其他的byteStream()，bytes()流程都直接使用。
                             * 可通过检查FunLog，验证效果。
                             */
                            private byte[] bytes;

                            @Override
                            public long contentLength() {
                                // Length and type come from the encrypted original, so
                                // contentLength can differ from bytes().length.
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
                                if (bytes == null) {
                                    try {
                                        byte[] src = response.bodyBytes();

                                        FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                        // The body on the wire is Base64 text of the AES
                                        // ciphertext, so it must be decoded before it is
                                        // decrypted.
                                        byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                        FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));

                                        bytes = FunEncrypt.aesCBCDecryptToBytes(apiKey, apiIv.getBytes(), decodeSrc);
                                    } catch (Exception e) {
                                        FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                        // On any failure the body becomes empty instead of
                                        // throwing, so string() returns "" and only the log shows
                                        // the failure. The empty array is cached, so decryption is
                                        // not tried again.
                                        bytes = new byte[0];
                                    }
                                }

                                return bytes;
                            }

                            @Override
                            public InputStream byteStream() {
                                // Each call returns a new stream over the cached bytes.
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
