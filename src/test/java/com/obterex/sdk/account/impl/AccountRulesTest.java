/*
 * Stops the server so a guest login fails. It checks that the error page shows and that no login
 * callback arrives, then restarts the server. After that it checks that a new guest login succeeds
 * and that a Google login becomes the first entry of the saved history, with the current session.
 */
package com.obterex.sdk.account.impl;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.example.GameRun;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.view.login.GuestLoginErrorView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The account rules the logins rest on: a failed guest login, and the saved login history. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void failedGuestLoginShowsItsErrorAndAllowsTheNextOneAndLoginsAreRemembered() throws Exception {
        GameRun.answerScreens = true;
        GameRun.start();
        StubServer server = GameRun.server;
        // The server is stopped so the guest login request fails. The finally block restarts it on
        // the default port even if an assertion fails, because later tests use the same server.
        server.stop();
        try {
            Thread.sleep(650);
            FPX.call("platform", "login", params("type", "guest"));
            assertTrue(GameRun.await(() -> GameRun.showing(GuestLoginErrorView.class), 8000));
            // While the error page shows, the game has had no login callback.
            assertNull(GameRun.lastCallback("platform", "login"));
        } finally {
            server.start(StubServer.DEFAULT_PORT);
        }
        // the failed attempt doesn't leave the login busy
        assertEquals(1, call("platform", "login", params("type", "guest")).getInt("code"));

        call("platform", "logout", null);
        call("platform", "login", params("type", "google"));
        List<LoginHistory> history = AccountManager.getInstance().getLoginHistory();
        // The newest login is the first entry in the history.
        assertEquals(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE, history.get(0).type);
        assertEquals(AccountManager.getInstance().getCurrentLogin().session, history.get(0).session);
    }
}
