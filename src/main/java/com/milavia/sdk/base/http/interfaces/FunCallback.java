/*
 * Lets an asynchronous request report back by one of two paths: a response or an exception.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * 异步请求的回调：2xx 走 onResponse，其他情况走 onFailure
 */
public interface FunCallback {

    void onResponse(FunResponse response);

    void onFailure(FunHttpException ex);
}
