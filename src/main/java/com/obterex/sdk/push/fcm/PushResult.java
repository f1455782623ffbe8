/*
 * Outcome passed to PushServerAPI callbacks. code and msg describe the result, and data holds an
 * optional payload. setData returns this for chaining, and toString leaves out data.
 */
package com.obterex.sdk.push.fcm;

public class PushResult<T> {

    public int code;
    public String msg;
    public T data;


    public PushResult() {
    }

    public PushResult(String msg) {
        this.msg = msg;
    }

    public PushResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public PushResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "FPResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
