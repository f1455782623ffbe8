/*
 * The contract each social login provider fulfils: report its login type, configure itself from
 * JSON, authorize with a callback, and sign out.
 */
package com.obterex.sdk.account.social;

import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

public interface ISocialLogin {
    /**
     * 登录类型
     */
    ConstantInternal.LoginType loginType();
    /**
     * 进行实例化配置
     */
    void init(JSONObject socialConfig);
    void auth(final AuthResultListener listener);
    void logout();
}
