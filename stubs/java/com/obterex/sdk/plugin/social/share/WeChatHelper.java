// Stand-in for the WeChat sign-in SDK wrapper, for the example and tests; not the real SDK.
// login() answers at once: an account made from the configured app id, or a cancel / failure
// when a test sets SignInStandIns.nextResult to "cancel" / "fail" (it goes back to "success" after each login).
package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.stub.SignInStandIns;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WeChatHelper {

    private static WeChatHelper sInstance;
    private String appId = "";

    public static synchronized WeChatHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WeChatHelper();
        }
        return sInstance;
    }

    public void init(JSONObject config) {
        appId = config.optString("appId");
    }

    public void login(LoginCallback callback) {
        if (SignInStandIns.answeredUnlessSuccess("WeChat", callback)) {
            return;
        }
        // One WeChat user per app: openId and unionid come from the app id, the token is new each time.
        String openId = "o" + UUID.nameUUIDFromBytes(("wx:" + appId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        JSONObject ret = new JSONObject();
        try {
            ret.put("openId", openId);
            ret.put("unionid", "u" + UUID.nameUUIDFromBytes(("wx-union:" + appId).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", ""));
            ret.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            ret.put("nickname", "WeChat user " + openId.substring(1, 7));
        } catch (JSONException ignored) {
        }
        callback.callback(0, "ok", ret);
    }

    public boolean isInstallWX() {
        return true;
    }
}
