/*
 * A chainable builder that holds one request for KGHttp: url, method, body, headers, timeout and
 * callback settings. Its fields are package-private, so KGHttp reads them directly. build fills in
 * defaults once, and start or startOnCurrentThread hands the request to KGHttp.
 */
package com.lorlabex.tools.http;

import java.util.ArrayList;

public class KGRequest {

    /**
     * KGHttp.handleRequest matches these strings exactly to pick a sender; the multipart type gets
     * a boundary appended when it is sent.
     */
    static final String TYPE_FORM_AND_FILES = "multipart/form-data";
    static final String TYPE_JSON = "application/json; charset=UTF-8";
    static final String TYPE_KEY_VALUE = "application/x-www-form-urlencoded; charset=UTF-8";

    KGRequestBody requestBody;
    ArrayList<String> headers;
    String url;
    String requestMethod;

    Callback callback;

    private boolean isBuild;
    boolean isUseEncode;

    /**
     * Milliseconds, used as both the connect timeout and the read timeout.
     */
    int timeout = 7000;
    int maxRetryCount = 0;
    long retryInterval = 0;
    boolean isOnWorkThread = false;


    public KGRequest() {}

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest post() {
        this.requestMethod = "POST";
        return this;
    }

    public KGRequest get() {
        this.requestMethod = "GET";
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        this.requestBody = body;
        return this;
    }

    /**
     * Stores headers as a flat list of key then value, the layout KGHttp.addHeaders reads in
     * pairs. Duplicates are kept, and the last one applied wins.
     */
    public KGRequest addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new ArrayList<>();
        }

        this.headers.add(key);
        this.headers.add(value);

        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KGRequest timeout(int timeoutMills) {
        this.timeout = timeoutMills;
        return this;
    }

    public KGRequest retryCount(int retryCount) {
        this.maxRetryCount = retryCount;
        return this;
    }

    public KGRequest retryInterval(long interval) {
        this.retryInterval = interval;
        return this;
    }


    /**
     * 后台线程执行回调
     */
    @Deprecated
    public KGRequest callbackThread(boolean isOnWorkThread) {
        this.isOnWorkThread = isOnWorkThread;
        return this;
    }


    /**
     * 后台线程执行回调
     */
    public KGRequest backOnThread() {
        this.isOnWorkThread = true;
        return this;
    }

    /**
     * Get Encode
     *
     * @return KGRequest
     */
    public KGRequest encode() {
        this.isUseEncode = true;
        return this;
    }


    public String url() {
        return url;
    }


    /**
     * Runs only once: later calls return at once, so a body set after the first build is never
     * built. Without a body an empty KGRequestBody is used, and without a method POST is chosen.
     */
    KGRequest build() {
        if (!isBuild) {
            if(requestBody == null) {
                requestBody = new KGRequestBody();
            }

            if (requestMethod == null) {
                requestMethod = "POST";
            }

            requestBody.build();
            isBuild = true;
        }

        return this;
    }


    /**
     * 请求处理并自动分配到子线程
     */
    public void start() {
        KGHttp.add(this);
    }


    /**
     * 请求处理,并在当前线程同步返回
     */
    public void startOnCurrentThread() {
        KGHttp.addToCurrentThread(this);
    }
}
