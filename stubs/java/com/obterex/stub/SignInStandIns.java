// Shared switch of the sign-in SDK stand-ins (Google, Facebook, Twitter, LINE, Huawei, and the CN plugin wrappers
// QQ, WeChat and carrier one-tap), for the example and tests;
// not part of any real SDK. A test sets nextResult; the stand-in that completes the next sign-in reads it and
// puts it back to "success".
package com.obterex.stub;

import com.obterex.sdk.plugin.social.login.LoginCallback;

import org.json.JSONObject;

public class SignInStandIns {
    public static String nextResult = "success"; // "cancel" or "fail"

    /** Returns the outcome for the sign-in that completes now, and resets it to "success". */
    public static synchronized String take() {
        String result = nextResult;
        nextResult = "success";
        return result;
    }

    /**
     * For the CN plugin wrappers: when the sign-in that completes now is a cancel or a failure, answers the callback
     * so ("what login cancelled" 2, "what login failed" -1) and returns true; false when it succeeds.
     */
    public static boolean answeredUnlessSuccess(String what, LoginCallback callback) {
        String result = take();
        if ("cancel".equals(result)) {
            callback.callback(2, what + " login cancelled", new JSONObject());
            return true;
        }
        if ("fail".equals(result)) {
            callback.callback(-1, what + " login failed", new JSONObject());
            return true;
        }
        return false;
    }
}
