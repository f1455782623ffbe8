/*
 * Holds a description of an HTTP request in final fields: URL, method, headers, body, timeout,
 * whether the result goes back to the UI thread, and an optional response interceptor. The nested
 * Builder collects these values and hands them over in build(). A new Builder starts with an empty
 * header builder and a 5000 ms timeout. build() requires a URL and turns the header builder into a
 * FunHeader. newBuilder() works the other way: it seeds a Builder from an existing request's URL,
 * method, headers, body, timeout and thread flag, so a modified copy can be built.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.utils.FunChecker;

public final class FunRequest {

    /**
     * Used only by the public Builder constructor; a Builder made from an existing request keeps
     * that request's timeout instead.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 5000;

    private final String url;

    private final String method;

    /**
     * True only when toUIThread() was called on the Builder; otherwise it stays at the Builder's
     * default of false.
     */
    private final boolean isBackToUIThread;

    private final FunRequestBody requestBody;

    private final FunHeader headers;

    private final int timeoutMillis;

    private final IFunResponseInterceptor responseInterceptor;

    private FunRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.requestBody = builder.body;
        this.headers = builder.headers.build();
        this.timeoutMillis = builder.timeoutMillis;
        this.isBackToUIThread = builder.isBackToUIThread;
        this.responseInterceptor = builder.responseInterceptor;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * Delegates to FunHeader.get, which decides what a missing or repeated key yields.
     */
    public String header(String key) {
        return headers.get(key);
    }

    public FunHeader headers() {
        return headers;
    }

    public FunRequestBody body() {
        return requestBody;
    }

    public int timeout() {
        return timeoutMillis;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    @Override
    public String toString() {
        return "FunRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutMillis=" + timeoutMillis +
                ", isBackToUIThread=" + isBackToUIThread +
                '}';
    }

    public static final class Builder {

        private String url;

        private String method;

        private FunRequestBody body;

        private FunHeader.Builder headers;

        private int timeoutMillis;

        private boolean isBackToUIThread = false;

        private IFunResponseInterceptor responseInterceptor;

        public Builder() {
            headers = new FunHeader.Builder();
            timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        }

        /**
         * Copies every request field except responseInterceptor, which starts null here and has to
         * be set again with setResponseInterceptor.
         */
        private Builder(FunRequest req) {
            this.url = req.url;
            this.method = req.method;
            // The header builder comes from req.headers.newBuilder(), so header edits on this
            // Builder go through that builder rather than through the request's FunHeader.
            this.headers = req.headers.newBuilder();
            this.body = req.requestBody;
            this.timeoutMillis = req.timeoutMillis;
            this.isBackToUIThread = req.isBackToUIThread;
        }

        public Builder url(String url) {
            FunChecker.checkNotNull(url, "[FunRequest.Builder] url is null");
            this.url = url;
            return this;
        }

        /**
         * Delegates to FunHeader.Builder.set, while addHeader delegates to add; FunHeader defines
         * how the two differ for a key that already has values.
         */
        public Builder header(String key, String value) {
            headers.set(key, value);
            return this;
        }

        /**
         * Replaces the whole header builder, so headers added earlier through header() or
         * addHeader() are discarded.
         */
        public Builder headers(FunHeader headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public Builder removeHeader(String key) {
            headers.removeAll(key);
            return this;
        }

        /**
         * Stores the value as given, with no range check.
         */
        public Builder timeout(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder toUIThread() {
            isBackToUIThread = true;
            return this;
        }

        /**
         * Also clears the body, so a body set earlier by post() or get(body) is dropped.
         */
        public Builder get() {
            method = "GET";
            body = null;
            return this;
        }

        public Builder get(FunRequestBody body) {
            method = "GET";
            this.body = body;
            return this;
        }

        /**
         * method stays null until get() or post() is called. build() checks only the URL, so a
         * request built without either call has a null method.
         */
        public Builder post(FunRequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor responseInterceptor) {
            this.responseInterceptor = responseInterceptor;
            return this;
        }

        public FunRequest build() {
            // A null URL fails here, even though url() already rejects null, because a Builder
            // that never had url() called still holds null.
            FunChecker.checkNotNull(url, "FunRequest.Builder.build");
            return new FunRequest(this);
        }

    }

}
