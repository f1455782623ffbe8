/*
 * Drives the email, phone and history login pages through Person taps and typing. Each step is
 * checked against three things: what is shown, the toasts, and the requests the server recorded
 * since mark. see, toast and gone poll for up to 10 s each. Login results are read from
 * ExampleGameActivity.CALLBACKS past an index taken just before the action, so earlier callbacks
 * never count. The helpers and mark are static and are also used by AccountGateScreensTest.
 */
package com.obterex.sdk.account.view.login;

import static com.obterex.example.GameRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.example.Person;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The login screens: the login pages driven as a person drives them, from FPX.call("platform", "login", {}). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LoginScreensTest {

    /**
     * Polls until the text appears; on failure the message lists everything shown.
     */
    public static void see(String text) throws InterruptedException {
        assertTrue("expected \"" + text + "\"; shown: " + Person.shows(), GameRun.await(() -> Person.sees(text), 10000));
    }

    public static void toast(String text) throws InterruptedException {
        // The comparison is exact; equals on the expected text means a null toast never matches.
        assertTrue("expected the toast \"" + text + "\"; toast: " + Person.toast(), GameRun.await(() -> text.equals(Person.toast()), 10000));
    }

    public static void gone(Class<?> page) throws InterruptedException {
        assertTrue(page.getSimpleName() + " still shown", GameRun.await(() -> !GameRun.showing(page), 10000));
    }

    /** The stand-in server lives for the JVM: requests are counted from each test's start. */
    public static int mark;

    /**
     * Requests before mark belong to earlier tests and are skipped. The trailing space in the
     * prefix keeps "/api/login" from matching "/api/login_x".
     */
    public static List<String> requests(String path) {
        List<String> all = GameRun.server.getRequests();
        return all.subList(mark, all.size()).stream().filter(r -> r.startsWith(path + " ")).collect(Collectors.toList());
    }

    @Test
    public void emailPageChecksWhatIsTypedAndLogsInWithTheSentCode() throws Exception {
        GameRun.start();
        StubServer server = GameRun.server;
        // mark is set before any login step, so requests() counts only this test's requests.
        mark = server.getRequests().size();
        int before = ExampleGameActivity.CALLBACKS.size();
        FPX.call("platform", "login", null);
        // no history: the page of the server's default_login_type (email)
        assertTrue(GameRun.await(() -> GameRun.showing(EmailLoginView.class), 10000));

        // an empty or malformed address sends nothing
        Person.tap("Send");
        toast(FunResUtil.getString("fp_account_ui__email_format_error"));
        Person.type("Email address", "ann@example");
        Person.tap("Send");
        Person.tap("Enter game");
        // Neither the malformed address nor Enter game reached the server.
        assertEquals(0, requests("/api/send_code").size());
        assertEquals(0, requests("/api/login").size());

        Person.type("Email address", "ann@example.com");
        Person.tap("Send");
        assertTrue(GameRun.await(() -> server.lastCode("ann@example.com") != null, 10000));
        String code = server.lastCode("ann@example.com");
        // the privacy box unticked: no login
        Person.tap("fp__checked_true");
        Person.tap("Enter game");
        toast(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
        Person.tap("fp__checked_false");
        // a code of 5 digits is no code; a wrong one gets the server's message
        Person.type("verification code", code.substring(1));
        Person.tap("Enter game");
        toast(FunResUtil.getString("fp_account_ui__input_verify_code"));
        // This picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        Person.type("verification code", code.equals("000000") ? "111111" : "000000");
        Person.tap("Enter game");
        toast("wrong verification code");
        // No "platform login" callback has arrived since the test began.
        assertFalse(ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size()).toString().contains("platform login"));

        // account API 110011: the captcha, then the same login again
        server.answerNext("/api/login", 110011, "verify first");
        Person.type("verification code", code);
        Person.tap("Enter game");
        assertTrue(GameRun.await(() -> Person.shows().contains("<captcha>"), 10000));
        Person.slide();
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        assertEquals(1, requests("/api/behavior_verify").size());
        List<String> logins = requests("/api/login");
        assertEquals(3, logins.size());
        assertTrue(logins.get(2).contains("\"code\":\"" + code + "\"") && logins.get(1).contains("\"code\":\"" + code + "\""));
        gone(EmailLoginView.class);

        // 110017: the ban message, and the page closes
        call("platform", "logout", null);
        // The history now holds ann's login, so the history page opens, and its link leads back to
        // the email page.
        FPX.call("platform", "login", null);
        see("Log in with another account");
        Person.tap("Log in with another account");
        Person.type("Email address", "ann@example.com");
        // The answer is set before Enter game, so this very login gets 110017.
        server.answerNext("/api/login", 110017, "this account is banned");
        Person.type("verification code", code);
        Person.tap("Enter game");
        toast("this account is banned");
        gone(EmailLoginView.class);
    }

    @Test
    public void phonePageHistoryPageIconsAndClosing() throws Exception {
        GameRun.answerScreens = true;
        GameRun.start();
        StubServer server = GameRun.server;
        mark = server.getRequests().size();
        // Logging out first means the login call opens a page.
        call("platform", "logout", null);
        FPX.call("platform", "login", null);
        see("Enter game");
        Person.tap("fp__login_type_phone");
        assertTrue(GameRun.await(() -> GameRun.showing(PhoneLoginView.class), 10000));
        // the country codes come from the server's list
        Person.tap("+1");
        see("Japan");
        Person.tap("Japan");
        see("+81");
        Person.type("phone number", "5550101");
        Thread.sleep(3000); // this link, like the icons, drops taps within 3 s of the last one
        Person.tap("Send");
        assertTrue(GameRun.await(() -> server.lastCode("5550101") != null, 10000));
        // The chosen country, Japan, is sent as csc 81.
        assertTrue(requests("/api/send_code").get(0).contains("\"csc\":\"81\""));
        Person.type("verification code", server.lastCode("5550101"));
        int before = ExampleGameActivity.CALLBACKS.size();
        Person.tap("Enter game");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));

        // the history page logs in again with the stored session
        call("platform", "logout", null);
        // The session is read from the history before the history page uses it, so the request can
        // be matched against it.
        String session = AccountManager.getInstance().getLoginHistory().get(0).session;
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(HistoryLoginView.class), 10000));
        see("+81 5550101");
        before = ExampleGameActivity.CALLBACKS.size();
        Person.tap("Enter game");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        assertTrue(requests("/api/session_login").get(0).contains("\"session_key\":\"" + session + "\""));

        // 110002, the session expired: the login page and the server's message
        call("platform", "logout", null);
        // After 110002 the history page gives way to the email page, with the server's message as
        // the toast.
        server.answerNext("/api/session_login", 110002, "session expired");
        FPX.call("platform", "login", null);
        see("+81 5550101");
        Person.tap("Enter game");
        toast("session expired");
        assertTrue(GameRun.await(() -> GameRun.showing(EmailLoginView.class), 10000));
        gone(HistoryLoginView.class);

        // a social icon logs in from the page
        before = ExampleGameActivity.CALLBACKS.size();
        // The Google icon logs in directly from the email page, with one social_login request.
        Person.tap("fp__login_type_google");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        assertEquals(1, requests("/api/social_login").size());

        // two entries: one is deleted from the list, "other login" opens the login page, the guest icon logs in
        call("platform", "logout", null);
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(HistoryLoginView.class), 10000));
        // The history holds two entries here; fp__down_new opens the list, fp__close marks an
        // entry, and the confirm button deletes it.
        assertEquals(2, AccountManager.getInstance().getLoginHistory().size());
        Person.tap("fp__down_new");
        Person.tap("fp__close");
        Person.tap(FunResUtil.getString("fp_account_ui__delete_confirm"));
        assertTrue(GameRun.await(() -> AccountManager.getInstance().getLoginHistory().size() == 1, 10000));
        Person.tap("Log in with another account");
        assertTrue(GameRun.await(() -> GameRun.showing(EmailLoginView.class), 10000));
        before = ExampleGameActivity.CALLBACKS.size();
        // The guest icon logs in through one device_login.
        Person.tap("fp__login_type_guest");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        assertEquals(1, requests("/api/device_login").size());

        // closing the page: the cancel code
        call("platform", "logout", null);
        FPX.call("platform", "login", null);
        assertTrue(GameRun.await(() -> GameRun.showing(HistoryLoginView.class), 10000));
        before = ExampleGameActivity.CALLBACKS.size();
        // Closing the toolbar ends the login with 10100 and no request.
        Person.tap("fp__toolbar_close");
        assertEquals(10100, GameRun.callbackAfter(before, "platform", "login").getInt("code"));
        gone(HistoryLoginView.class);
    }
}
