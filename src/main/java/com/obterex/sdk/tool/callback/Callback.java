/*
 * Generic over the success payload; a failure carries no data, only a code and a message.
 */
package com.obterex.sdk.tool.callback;

/**
 * 结果回调：成功给出数据，失败给出错误码与信息
 */
public interface Callback<T> {
    void callback(T data);

    void onFail(int code, String message);
}
