/*
 * Because setData is overridden to return FPResult, new FPResult<T>(code, msg).setData(data) keeps
 * the FPResult type and can be chained.
 */
package com.obterex.sdk.account.bean;

import com.obterex.sdk.push.fcm.PushResult;

/**
 * 账号模块的结果包装（code / msg / data）；字段与 toString 沿用同形的 PushResult，
 * 只把 setData 的返回类型收窄为 FPResult，便于链式调用。
 */
public class FPResult<T> extends PushResult<T> {

    public FPResult() {
    }

    public FPResult(int code, String msg) {
        super(code, msg);
    }

    @Override
    public FPResult<T> setData(T data) {
        super.setData(data);
        return this;
    }
}
