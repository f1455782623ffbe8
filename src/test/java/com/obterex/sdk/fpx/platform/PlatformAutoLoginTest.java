/*
 * Checks that login with no type depends on the session: with a saved account it logs that account
 * in again and answers its id; after logout it shows the login history view instead.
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

import com.obterex.sdk.account.view.login.HistoryLoginView;

/** Login with no type, the choice the code makes. */
@RunWith(RobolectricTestRunner.class)
public class PlatformAutoLoginTest {

    @Test
    public void autoLoginChoosesTheSavedAccountOrTheHistory() throws Exception {
        GameRun.start();
        // A guest login comes first, so there is a saved account to return to.
        String accountId = call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id");
        // logged in: no type logs in again with the saved account
        assertEquals(accountId, call("platform", "login", null).getJSONObject("data").getString("account_id"));
        // logged out: the login history is offered
        call("platform", "logout", null);
        // Sent with FPX.call, which does not wait on an answer; the result looked for is
        // HistoryLoginView showing within 3 s.
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(HistoryLoginView.class), 3000));
    }
}
