/*
 * Generic event listener reporting success with a code and typed FPResult, failure by int type, or
 * a closed view.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

public interface FPEventCallBack<T> {
    void onSuccess(int code, FPResult<T> result);

    void onFail(int type);

    void closeView();
}
