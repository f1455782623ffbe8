// Stand-in for the QQ sign-in SDK wrapper, for the example and tests; not the real SDK.
// login() answers at once: an account made from the configured app id, or a cancel / failure
// when a test sets SignInStandIns.nextResult to "cancel" / "fail" (it goes back to "success" after each login).
package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.stub.SignInStandIns;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class QQHelper {

    private static QQHelper sInstance;
    private String appId = "";

    public static synchronized QQHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QQHelper();
        }
        return sInstance;
    }

    public void init(JSONObject config) {
        appId = config.optString("appId");
    }

    public void login(LoginCallback callback) {
        if (SignInStandIns.answeredUnlessSuccess("QQ", callback)) {
            return;
        }
        // One QQ user per app: the openId is derived from the app id, the token is new each time.
        String openId = UUID.nameUUIDFromBytes(("qq:" + appId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        JSONObject ret = new JSONObject();
        try {
            ret.put("openId", openId);
            ret.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
            ret.put("nickname", "QQ user " + openId.substring(0, 6));
        } catch (JSONException ignored) {
        }
        callback.callback(0, "ok", ret);
    }

    public void logout() {
    }

    public boolean isInstallQQ() {
        return true;
    }
}
