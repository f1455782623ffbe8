/*
 * Starts the SDK once and follows one guest session from start to end. It covers the splash
 * activity and the init callback, a guest login whose account info matches, logout clearing it,
 * and a second guest login on the same device getting the same account id back.
 */
package com.obterex.sdk.fpx.platform;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import com.obterex.sdk.fpx.platform.splash.SplashActivity;

/** Init with its splash, guest login, account info and logout: a test class a JVM, as the SDK starts once a process. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    /**
     * Parses the JSON string that getAccountInfo answers; PlatformSocialLoginTest uses it too.
     */
    static JSONObject accountInfo() throws Exception {
        return new JSONObject(FPX.callString("platform", "getAccountInfo", null));
    }

    @Test
    public void initGuestLoginAccountInfoAndLogout() throws Exception {
        GameRun.start();
        // the splash shows at start, its image being in the assets (the push module's permission request passes by)
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first started intent can lack a component, so the next one is taken in its place.
        if (started.getComponent() == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(GameRun.await(() -> GameRun.lastCallback("platform", "init") != null, 5000));
        // Code 1 is the answer every successful call gets in these tests.
        assertEquals(1, new JSONObject(GameRun.lastCallback("platform", "init")).getInt("code"));

        JSONObject login = call("platform", "login", params("type", "guest"));
        assertEquals(1, login.getInt("code"));
        String accountId = login.getJSONObject("data").getString("account_id");
        assertEquals(accountId, accountInfo().getString("account_id"));
        // Guest accounts are type 1; the social ones in PlatformSocialLoginTest are type 2.
        assertEquals(1, accountInfo().getInt("account_type"));

        assertEquals(1, call("platform", "logout", null).getInt("code"));
        // optString gives an empty string for a missing field too, so this holds whether logout
        // removes account_id or blanks it.
        assertTrue(accountInfo().optString("account_id").isEmpty());
        assertTrue(FPX.callBool("platform", "hasLogout", null));

        // the same device logs in as the same guest again
        assertEquals(accountId, call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id"));
    }
}
