/*
 * Checked exception for HTTP failures that can carry the FunResponse set through setResponse.
 * httpCode, bodyString and httpInfo all read that response, so it must be set before they are
 * called or they throw NullPointerException; httpInfo joins code, message and body into one line.
 */
package com.milavia.sdk.base.exceptions;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Http异常
 */
public final class FunHttpException extends Exception {

    private FunResponse mResponse;

    public FunHttpException(String mag) {
        super(mag);
    }

    public FunHttpException(Throwable throwable) {
        super(throwable);
    }

    public void setResponse(@NonNull FunResponse response) {
        this.mResponse = response;
    }

    public FunResponse response() {
        return mResponse;
    }

    public int httpCode() {
        return mResponse.httpCode();
    }

    public String bodyString() {
        return mResponse.bodyString();
    }

    public String httpInfo() {
        return "httpCode:[" + mResponse.httpCode() +
                "], httpMsg:[" + mResponse.msg() + "]" +
                ", body:[" + bodyString() + "]";
    }
}
