/*
 * Wraps the outcome of an HTTP call: status code, message, the originating FunRequest and an
 * optional response body, assembled through the nested Builder. Body accessors delegate to the
 * IFunResponseBody. bodyString() caches the text, so repeated calls and bodyJson() reuse it
 * without reading the body again. close() hands the body to FunIOUtil.close.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

public final class FunResponse implements Closeable {

    /**
     * The Builder's starting status, so a response built without httpCode() reports -1 and is not
     * successful.
     */
    public static final int DEF_ERR_CODE = -1;

    private final int httpCode;

    private final String msg;

    private final FunRequest request;

    private final IFunResponseBody responseBody;

    /**
     * Filled on the first bodyString() call and returned by later calls.
     */
    private String bodyString;

    private FunResponse(Builder builder) {
        this.httpCode = builder.httpCode;
        this.msg = builder.msg;
        this.request = builder.request;
        this.responseBody = builder.body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public FunRequest request() {
        return request;
    }

    public String bodyString() {
        // A response without a body yields null here rather than an empty string.
        if (responseBody == null) {
            return null;
        }
        String result = bodyString;
        if (result == null) {
            bodyString = result = responseBody.string();
        }
        return result;
    }

    public JSONObject bodyJson() {
        return FunJson.toJObject(bodyString());
    }

    /**
     * Not cached. With a lazily read FunResponseBody, calling this after bodyString() or a second
     * time throws FunIllegalCallApiException.
     */
    public byte[] bodyBytes() {
        return responseBody.bytes();
    }

    public InputStream bodyStream() {
        // Blocks stream access on the UI thread by throwing FunDevTimeException.
        if (ThreadUtil.isUIThread()) {
            throw new FunDevTimeException("[FunResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    public boolean isSuccessful() {
        // For example, 204 is successful, while 301, 404 and the default -1 are not.
        return httpCode >= 200 && httpCode < 300;
    }

    public IFunResponseBody responseBody() {
        return responseBody;
    }

    @Override
    public void close() {
        FunIOUtil.close(responseBody);
    }

    @Override
    public String toString() {
        return "FunResponse{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    public static final class Builder {

        int httpCode = DEF_ERR_CODE;
        String msg;
        FunRequest request;
        IFunResponseBody body;

        public Builder() {
        }

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }
    }

}
