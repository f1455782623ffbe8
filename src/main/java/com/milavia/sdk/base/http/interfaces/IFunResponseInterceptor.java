/*
 * Hook whose returned response replaces the given one before callbacks run.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * 在回调之前改写响应（例如解密响应体）
 */
public interface IFunResponseInterceptor {

    FunResponse handleResponse(FunResponse response);
}
