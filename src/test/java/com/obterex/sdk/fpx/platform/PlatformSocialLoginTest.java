/*
 * Logs in and out through each of five social sign-in types in turn and checks that each gives a
 * social account bound to that type. It then shows that a cancelled sign-in answers 10100.
 */
package com.obterex.sdk.fpx.platform;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obterex.stub.SignInStandIns;

/** The five social sign-ins, each through its stand-in and the account server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSocialLoginTest {

    @Test
    public void socialLoginsGoThroughEachProviderAndTheAccountServer() throws Exception {
        GameRun.answerScreens = true;
        GameRun.start();
        for (String type : new String[]{"google", "facebook", "twitter", "line", "huawei"}) {
            // The type is the failure message, naming the sign-in that broke.
            assertEquals(type, 1, call("platform", "login", params("type", type)).getInt("code"));
            JSONObject info = PlatformLoginTest.accountInfo();
            // Type 2 marks a social account, where a guest is 1.
            assertEquals(2, info.getInt("account_type"));
            assertEquals(type, info.getJSONArray("social_bind").getJSONObject(0).getString("social_type"));
            // Logs out between types so each login starts with no account.
            call("platform", "logout", null);
        }
        // The next sign-in gives a cancel result.
        SignInStandIns.nextResult = "cancel";
        assertEquals(10100, call("platform", "login", params("type", "google")).getInt("code"));
    }
}
