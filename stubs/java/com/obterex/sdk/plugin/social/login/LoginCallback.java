// Stand-in for the CN social sign-in plugin's login callback (QQ / WeChat / carrier one-tap sign-in SDK wrapper), for the example and tests; not the real SDK.
package com.obterex.sdk.plugin.social.login;

import org.json.JSONObject;

/**
 * resultCode: 0 success, 2 cancelled by the user, anything else a failure.
 */
public interface LoginCallback {
    void callback(int resultCode, String errMsg, JSONObject retJsonObj);
}
