/*
 * Mutable result holder; setData returns this so calls can be chained.
 */
package com.obterex.sdk.fpx.core.http;

public class FunResult<T> {

    public int code;
    public String msg;
    public T data;

    public FunResult<T> setData(T data) {
        this.data = data;
        return this;
    }
}
