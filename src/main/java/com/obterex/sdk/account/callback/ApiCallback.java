/*
 * Single-method callback that receives an FPResult wrapping a value of type T.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

public interface ApiCallback<T> {
    void onResult(FPResult<T> fpResult);
}
