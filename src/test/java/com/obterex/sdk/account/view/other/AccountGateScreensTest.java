/*
 * Uses the server's queued answers to open the gate pages: activation code, account block, guest
 * error. It checks what each page's button does, and then that one LINE login after setLang makes
 * one login. Request counts come from LoginScreensTest.requests, so each test sets the shared mark
 * before its first call. Login callbacks are counted from an index taken just before the action.
 */
package com.obterex.sdk.account.view.other;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static com.obterex.sdk.account.view.login.LoginScreensTest.gone;
import static com.obterex.sdk.account.view.login.LoginScreensTest.requests;
import static com.obterex.sdk.account.view.login.LoginScreensTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.example.Person;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.view.login.GuestLoginErrorView;
import com.obterex.sdk.account.view.login.HistoryLoginView;
import com.obterex.sdk.account.view.login.LoginScreensTest;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.platform.view.PlatformActivationView;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The screens the server's answers open (activation code, account block, guest error, ban), and LINE after setLang. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AccountGateScreensTest {

    /**
     * Keeps only the "platform login" callbacks after before, to prove a login was reported once.
     */
    static List<String> logins(int before) {
        return ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size()).stream()
                .filter(l -> l.startsWith("platform login ")).collect(Collectors.toList());
    }

    @Test
    public void activationCodeGoesWithTheNextDeviceLoginAndSwitchAccountLeavesThePage() throws Exception {
        GameRun.start();
        StubServer server = GameRun.server;
        LoginScreensTest.mark = server.getRequests().size();
        call("platform", "logout", null);
        // A guest login first, so the later login call without a type sends /api/device_login.
        call("platform", "login", params("type", "guest"));

        // FPX 110011 on the device login: the activation page; its code goes with the next device login
        server.answerNext("/api/device_login", 110011, "enter your activation code");
        int before = ExampleGameActivity.CALLBACKS.size();
        Thread.sleep(650);
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(PlatformActivationView.class), 10000));
        // The code typed into the page's field must come back as register_code on the next
        // device_login.
        Person.type("激活码", "ABC123");
        Person.tap("激活游戏");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        // The activation round ends in a single login callback, not one for the refused login and
        // another for the retry.
        assertEquals(1, logins(before).size());
        List<String> deviceLogins = requests("/api/device_login");
        assertTrue(deviceLogins.get(deviceLogins.size() - 1).contains("\"register_code\":\"ABC123\""));
        gone(PlatformActivationView.class);

        // the page's way out: switch account logs the unactivated account out and offers the login pages
        server.answerNext("/api/device_login", 110011, "enter your activation code");
        Thread.sleep(650);
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(PlatformActivationView.class), 10000));
        // The page's switch-account button leaves it for the history page and logs the account
        // out.
        Person.tap("切换账号");
        assertTrue(GameRun.await(() -> GameRun.showing(HistoryLoginView.class), 10000));
        gone(PlatformActivationView.class);
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void blockPageLogsOutGuestErrorPageRetriesAndLineLogsInOnceAfterSetLang() throws Exception {
        GameRun.answerScreens = true;
        GameRun.start();
        StubServer server = GameRun.server;
        LoginScreensTest.mark = server.getRequests().size();
        call("platform", "logout", null);

        // 110018: the account-block page with the server's message; its button logs out
        server.answerNext("/api/device_login", 110018, "your account is blocked");
        // With 110018 the login call answers 10107 and the block page shows the server's message.
        assertEquals(10107, call("platform", "login", params("type", "guest")).getInt("code"));
        see("your account is blocked");
        int before = ExampleGameActivity.CALLBACKS.size();
        // The page's button, labelled from the dialog_i_know string, logs out with code 1.
        Person.tap(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        assertEquals(1, GameRun.callbackAfter(before, "platform", "logout").getInt("code"));
        gone(AccountBlockView.class);

        // 500 on the guest login: the guest-error page; its button retries
        server.answerNext("/api/device_login", 500, "server error");
        before = ExampleGameActivity.CALLBACKS.size();
        Thread.sleep(650);
        FPX.call("platform", "login", params("type", "guest"));
        assertTrue(GameRun.await(() -> GameRun.showing(GuestLoginErrorView.class), 10000));
        Person.tap(FunResUtil.getString("fpx_guest_login_fail_button"));
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        gone(GuestLoginErrorView.class);

        // setLang inits the account SDK again; one LINE login is still one login
        call("platform", "logout", null);
        FPX.call("platform", "setLang", params("lang", "en"));
        before = ExampleGameActivity.CALLBACKS.size();
        assertEquals(1, call("platform", "login", params("type", "line")).getInt("code"));
        // The wait gives any second LINE login time to arrive before exactly one callback and one
        // social_login request are expected.
        GameRun.settle(2000);
        assertEquals(1, logins(before).size());
        assertEquals(1, requests("/api/social_login").size());
    }
}
