// Stand-in for the carrier one-tap sign-in SDK wrapper, for the example and tests; not the real SDK.
// login() answers at once with a carrier token made from the app id, or a cancel / failure
// when a test sets SignInStandIns.nextResult to "cancel" / "fail" (it goes back to "success" after each login).
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.stub.SignInStandIns;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class RichAuthHelper {
    /** Carrier code reported with the token. */
    private static final int CARRIER = 1;

    private static RichAuthHelper sInstance;
    private String appId = "";

    public static synchronized RichAuthHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RichAuthHelper();
        }
        return sInstance;
    }

    public void init(JSONObject config) {
        appId = config.optString("appId");
    }

    public void login(LoginCallback callback) {
        if (SignInStandIns.answeredUnlessSuccess("one-tap", callback)) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("token", appId + "-" + UUID.randomUUID().toString().replace("-", ""));
            ret.put("carrier", CARRIER);
        } catch (JSONException ignored) {
        }
        callback.callback(0, "ok", ret);
    }
}
