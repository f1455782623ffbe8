/*
 * Drives the user centre through its own buttons, as a person would, and checks both the screens
 * that appear and the requests the StubServer records. openUserCenter and codeAndPress are the
 * shared steps. The first waits out the tap spacing and opens the centre through FPX. The second
 * fills in a target, asks for a code, and reads that code back from the server before confirming.
 * Each test calls GameRun.start and then stores the server's current request count in
 * LoginScreensTest.mark, the point from which the later request counts are taken. The steps depend
 * on their order: login before the centre, bind before unbind, the email upgrade before the
 * already-bound shortcut.
 */
package com.obterex.sdk.account.view.user_center;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.example.Person;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.login.LoginScreensTest;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.obterex.stub.SignInStandIns;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.obterex.sdk.account.view.login.LoginScreensTest.requests;
import static com.obterex.sdk.account.view.login.LoginScreensTest.see;

/** The user centre and its pages, from their own buttons, and platform/upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class UserCenterScreensTest {

    /**
     * Sleeps 650 ms first because, as UnityBridgesTest notes, the SDK drops taps closer than 600
     * ms, and this call usually follows a tap. It then opens the centre through FPX rather than
     * through a button and waits up to 10 s for UserCenterView.
     */
    static void openUserCenter() throws Exception {
        Thread.sleep(650);
        FPX.call("platform", "openUserCenter", null);
        assertTrue(GameRun.await(() -> GameRun.showing(UserCenterView.class), 10000));
    }

    /** Fills in the code page shown (phone or email) and presses its button. */
    static void codeAndPress(String field, String target, String button) throws Exception {
        Person.type(field, target);
        Person.tap("Get code");
        // Waits up to 10 s for the server to hold a code for this target, then types that same
        // code, so the test never needs to know its value.
        assertTrue(GameRun.await(() -> GameRun.server.lastCode(target) != null, 10000));
        Person.type("verification code", GameRun.server.lastCode(target));
        Person.tap(button);
    }

    @Test
    public void userCentrePagesBindSwitchPrivacyDeleteAndSwitchAccount() throws Exception {
        GameRun.answerScreens = true;
        GameRun.start();
        StubServer server = GameRun.server;
        // Taken before the logout and login below, so every request those steps make is counted by
        // the requests checks that follow.
        LoginScreensTest.mark = server.getRequests().size();
        call("platform", "logout", null);
        FPX.call("platform", "login", null);
        see("Enter game");
        Person.type("Email address", "uc@example.com");
        Person.tap("Send");
        assertTrue(GameRun.await(() -> server.lastCode("uc@example.com") != null, 10000));
        Person.type("verification code", server.lastCode("uc@example.com"));
        // The callback count is read before the tap, so callbackAfter only looks at callbacks that
        // arrived later; the login is expected to answer with code 1.
        int before = ExampleGameActivity.CALLBACKS.size();
        Person.tap("Enter game");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "login").getInt("code"));

        // account management lists the bindings; bind a phone (type 1)
        openUserCenter();
        Person.tap("Account management");
        // Seeing "Not linked" shows that the phone is unbound before the bind is tried.
        see("Not linked");
        Person.tap("Phone");
        assertTrue(GameRun.await(() -> GameRun.showing(BindPhoneView.class), 10000));
        codeAndPress("phone number", "5550111", "Bind");
        LoginScreensTest.toast(FunResUtil.getString("fp_account_ui__bind_success"));
        // Exactly one /api/bind request since the mark: the phone bind, and nothing before it.
        assertEquals(1, requests("/api/bind").size());

        // change the email: verify the current one (type 2), then bind the new one (type 3)
        openUserCenter();
        Person.tap("Account management");
        Person.tap("Email");
        see("Verify your current email");
        // The login code is kept before asking again, because lastCode is already non-null here;
        // the wait below ends only when the server's last code differs from this one.
        String loginCode = server.lastCode("uc@example.com");
        Person.tap("Get code");
        assertTrue(GameRun.await(() -> !loginCode.equals(server.lastCode("uc@example.com")), 10000));
        // A single /api/send_code_session request was made, by the Get code tap above.
        assertEquals(1, requests("/api/send_code_session").size());
        Person.type("verification code", server.lastCode("uc@example.com"));
        Person.tap("Next");
        see("Enter your new email");
        codeAndPress("email address", "uc2@example.com", "Confirm");
        // The new address shows on the page once the bind is confirmed.
        see("uc2@example.com");
        assertEquals(1, requests("/api/switch_check").size());
        assertEquals(1, requests("/api/switch_bind").size());

        // third-party bind, then unbind
        Person.tap("Google");
        // The bind-success toast is the only sign checked here that the Google bind finished.
        LoginScreensTest.toast(FunResUtil.getString("fp_account_ui__bind_success"));
        openUserCenter();
        Person.tap("Account management");
        Person.tap("Google");
        // Tapping the confirm text taken from the resources approves the unbind.
        Person.tap(FunResUtil.getString("fp_account_ui__social_bind_confirm"));
        // The test waits for the request instead of asserting it at once, since it may not have
        // reached the server when the tap returns.
        assertTrue(GameRun.await(() -> requests("/api/social_unbind").size() == 1, 10000));
        assertEquals(1, requests("/api/social_bind").size());
        // After the unbind, the account info text no longer mentions google.
        assertFalse(FPX.callString("platform", "getAccountInfo", null).contains("google"));

        // the privacy page opens the links of the config
        Person.tap("fp__back");
        // Back leaves account management, so the centre's Privacy entry can be tapped.
        Person.tap("Privacy");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop before this tap empties Robolectric's queue of started activities, so the
        // intent read next is the one this tap started.
        Person.tap("Privacy Policy");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link opened must be the privacyAgreement URL from the loaded config; String.valueOf
        // turns missing data into "null", which fails the comparison instead of throwing.
        assertEquals(ConfigManager.getInstance().getConfig().privacyAgreement, String.valueOf(opened.getData()));
        Person.tap("User Agreement");
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfigManager.getInstance().getConfig().userAgreement, String.valueOf(opened.getData()));

        // delete account reaches the privacy module, which opens its delete page
        Person.tap("fp__back");
        Person.tap("Delete account");
        // The delete page is a ShowHtmlView, and the user centre is closed when it opens.
        assertTrue(GameRun.await(() -> GameRun.showing(ShowHtmlView.class), 10000));
        LoginScreensTest.gone(UserCenterView.class);
        // Back closes the delete page; the wait confirms it is gone before the centre is opened
        // again.
        Person.back();
        assertTrue(GameRun.await(() -> !GameRun.showing(ShowHtmlView.class), 5000));

        // switch account: confirmed, the game is told of the logout
        openUserCenter();
        Person.tap("Switch account");
        // Counted again right before the confirm tap, so the logout callback found is the one this
        // confirm caused.
        before = ExampleGameActivity.CALLBACKS.size();
        Person.tap(FunResUtil.getString("fp_account_uc__switch_account_conform"));
        assertEquals(1, GameRun.callbackAfter(before, "platform", "logout").getInt("code"));
        LoginScreensTest.gone(UserCenterView.class);
    }

    @Test
    public void guestStartsANewGameAndUpgradesByEmailAndPhone() throws Exception {
        GameRun.start();
        // Set before the guest login, so the /api/start_new_game and /api/bind_upgrade counts
        // below start from here.
        LoginScreensTest.mark = GameRun.server.getRequests().size();
        call("platform", "logout", null);
        // The first guest's account id is kept and compared with the id of the next login after
        // starting a new game.
        String old = call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id");

        // start new game: the guest is asked, then logged out; the next login is the new guest
        openUserCenter();
        Person.tap("Start a new game");
        // Start a new game asks for confirmation first; the text shown is the resource string
        // fp_account_ui__new_game_bind.
        see(FunResUtil.getString("fp_account_ui__new_game_bind"));
        int before = ExampleGameActivity.CALLBACKS.size();
        Person.tap("Confirm");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "logout").getInt("code"));
        assertEquals(1, requests("/api/start_new_game").size());
        // A login with no params after the confirmed logout gives a different account id, the new
        // guest.
        String fresh = call("platform", "login", null).getJSONObject("data").getString("account_id");
        assertNotEquals(old, fresh);

        // a guest binds an email through /api/bind_upgrade
        before = ExampleGameActivity.CALLBACKS.size();
        // Same spacing as in openUserCenter, since the call comes right after a login.
        Thread.sleep(650);
        // FPX.call and not call: the result comes only after the bind screen is finished, and it
        // is read later through callbackAfter.
        FPX.call("platform", "upgrade", params("type", "email"));
        assertTrue(GameRun.await(() -> GameRun.showing(BindEmailView.class), 10000));
        codeAndPress("email address", "gus@example.com", "Bind");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "upgrade").getInt("code"));
        assertEquals(1, requests("/api/bind_upgrade").size());
        LoginScreensTest.gone(BindEmailView.class);
        // The bind leaves at least one entry in the current user's bindInfo.
        assertTrue(AccountManager.getInstance().getFpUser().bindInfo.size() > 0);

        // an email already bound answers at once; the phone of a bound user goes through /api/bind
        assertEquals(1, call("platform", "upgrade", params("type", "email")).getInt("code"));
        assertFalse(GameRun.showing(BindEmailView.class));
        before = ExampleGameActivity.CALLBACKS.size();
        Thread.sleep(650);
        FPX.call("platform", "upgrade", params("type", "mobile"));
        assertTrue(GameRun.await(() -> GameRun.showing(BindPhoneView.class), 10000));
        codeAndPress("phone number", "5550222", "Bind");
        assertEquals(1, GameRun.callbackAfter(before, "platform", "upgrade").getInt("code"));
        // This phone bind is counted under /api/bind, while the email bind above went to
        // /api/bind_upgrade.
        assertEquals(1, requests("/api/bind").size());

        // a social bind whose sign-in is cancelled answers the failure
        GameRun.answerScreens = true;
        // The next social sign-in is set to be cancelled, so the Google upgrade fails.
        SignInStandIns.nextResult = "cancel";
        // The cancelled Google upgrade is expected to answer with code 10106.
        assertEquals(10106, call("platform", "upgrade", params("type", "google")).getInt("code"));
        // An upgrade with no type is expected to answer with the same code.
        assertEquals(10106, call("platform", "upgrade", params()).getInt("code"));
    }
}
