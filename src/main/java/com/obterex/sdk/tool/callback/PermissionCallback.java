/*
 * The outcome comes as a numeric code plus a string; as a one-method interface it can take a
 * lambda.
 */
package com.obterex.sdk.tool.callback;

/**
 * 权限申请结果：0 成功，1 用户拒绝，2 参数错误
 */
public interface PermissionCallback {
    void onResult(int resultCode, String result);
}
