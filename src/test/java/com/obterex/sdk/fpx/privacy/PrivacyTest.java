/*
 * Each test begins as a first start with no consent given, then drives the privacy module. It
 * covers the consent dialog shown before any module init, the disagree and exit paths, the cached
 * policy version with its daily server check, the policy pages in the SDK's web view, delete
 * account through a served page, and the remote config fetched after consent. nextStart imitates a
 * new process by clearing FPXInternal's isInit flag and the callback log before starting the game
 * again. The page helpers find the topmost ShowHtmlView and act on its web view and header
 * buttons. They fetch the served HTML to follow links as a tap would.
 */
package com.obterex.sdk.fpx.privacy;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.privacy.view.FPDialogView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Consent at start, policy pages and delete account, and the remote SDK config. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /**
     * The string resource shown on the agree button of both the tips view and the disagree dialog;
     * buttons are found by that text.
     */
    private static final String AGREE = "fp_privacy_policy__agreed_and_continued";

    /** Each test: the first start of the app, its consent dialog left to the test. */
    @Before
    public void firstStart() throws Exception {
        // Cleared so that GameRun.start leaves the consent dialog up for the test.
        GameRun.agreeToPrivacy = false;
        nextStart();
    }

    /** The consent dialog over the game before the modules init; agreeing goes on and is kept. */
    @Test
    public void consentAtFirstStartAgreeGoesOnAndTheNextStartAsksNothing() throws Exception {
        // Before agreeing, the dialog is up and init has not answered even after 500 ms.
        assertTrue(GameRun.showing(PrivacyTipsView.class));
        GameRun.settle(500);
        assertNull(GameRun.lastCallback("platform", "init"));

        assertTrue(GameRun.tap(PrivacyTipsView.class, FunResUtil.getString(AGREE)));
        assertEquals(1, awaitInit());
        assertTrue(GameRun.await(() -> !GameRun.showing(PrivacyTipsView.class), 2000));

        // With the consent kept, the second start shows nothing and still inits.
        nextStart();
        assertFalse(GameRun.showing(PrivacyTipsView.class));
        assertEquals(1, awaitInit());
    }

    @Test
    public void disagreeThenAgreeAndContinueGoesOn() throws Exception {
        assertTrue(GameRun.tap(PrivacyTipsView.class, FunResUtil.getString("fp_privacy_policy__disagree")));
        // Disagreeing opens a second dialog that offers agree and continue.
        assertTrue(GameRun.await(() -> GameRun.showing(FPDialogView.class), 2000));
        assertTrue(GameRun.tap(FPDialogView.class, FunResUtil.getString(AGREE)));
        assertEquals(1, awaitInit());
        assertTrue(GameRun.await(() -> !GameRun.showing(FPDialogView.class) && !GameRun.showing(PrivacyTipsView.class), 2000));
    }

    @Test
    public void disagreeThenExitGameRefusesTheModulesAndEndsTheApp() throws Exception {
        assertTrue(GameRun.tap(PrivacyTipsView.class, FunResUtil.getString("fp_privacy_policy__disagree")));
        assertTrue(GameRun.await(() -> GameRun.showing(FPDialogView.class), 2000));
        // refuseExit is set before exit is tapped; the exit is then recorded in EXITS as status 0
        // and the process is killed.
        GameRun.refuseExit();
        assertTrue(GameRun.tap(FPDialogView.class, FunResUtil.getString("fp_privacy_policy__exit_game")));
        assertEquals(List.of(0), GameRun.EXITS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The refusal also reaches the game through the init callback.
        assertEquals(-1004, awaitInit());

        // refused is not kept as an answer: the next start asks again
        nextStart();
        assertTrue(GameRun.showing(PrivacyTipsView.class));
    }

    /** The consent is kept until the server's policy id grows; the start after that check asks again. */
    @Test
    public void higherPolicyVersionAsksAgain() throws Exception {
        GameRun.agreeToPrivacy();
        // Agreeing caches the server's policy version, which is 1 here.
        assertTrue(GameRun.await(() -> FunSPref.getInt(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_VERSION") == 1, 5000));

        // a day later, the server has a new policy
        GameRun.server.setPrivacyVersion(2);
        try {
            // Backdates the last check by 25 h (90,000,000 ms), past a day, so this start checks
            // the server again.
            FunSPref.putLong(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_DATE", System.currentTimeMillis() - 25 * 3600 * 1000L);
            nextStart();
            // The checking start still goes on without asking, but it stores the new version 2.
            assertFalse(GameRun.showing(PrivacyTipsView.class));
            assertEquals(1, awaitInit());
            assertTrue(GameRun.await(() -> FunSPref.getInt(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_VERSION") == 2, 5000));
        } finally {
            // Restored in finally so other tests see version 1.
            GameRun.server.setPrivacyVersion(1);
        }

        nextStart();
        // The start after the check asks for consent again.
        assertTrue(GameRun.showing(PrivacyTipsView.class));
        assertTrue(GameRun.agreeToPrivacy());
        assertEquals(1, awaitInit());
    }

    /** Each policy type opens its page (the server's link) in the SDK's web view; back and close close it. */
    @Test
    public void policyPagesOpenInTheSdkWebViewAndClose() throws Exception {
        GameRun.agreeToPrivacy();
        assertTrue(GameRun.await(() -> FunSPref.getInt(FunSdk.getAppContext(), "FP__CACHE_PRIVACY_VERSION") == 1, 5000));
        // types and pages pair by index: privacy_policy opens the privacy_agreement page, and each
        // other type opens the page of its own name.
        String[] types = {"privacy_policy", "user_agreement", "children_agreement", "third_agreement", "secrecy_agreement"};
        String[] pages = {"privacy_agreement", "user_agreement", "children_agreement", "third_agreement", "secrecy_agreement"};
        for (int i = 0; i < types.length; i++) {
            FPX.call("privacy", "open", params("type", types[i]));
            assertTrue(types[i], GameRun.await(() -> GameRun.showing(ShowHtmlView.class), 2000));
            String url = shadowOf(webView()).getLastLoadedUrl();
            // The loaded link carries the lang and company_id query fields.
            assertEquals("http://127.0.0.1:18080/policy/" + pages[i] + "?lang=en&company_id=1", url);
            // Fetching the link proves the server serves that page.
            assertTrue(fetch(url).contains("/policy/" + pages[i]));
            // back (the page has no history) and close both close it
            assertTrue(buttons().get(i % 2).performClick());
            assertTrue(types[i], GameRun.await(() -> !GameRun.showing(ShowHtmlView.class), 2000));
        }
    }

    /** Delete account while logged in; the page's confirm deletes it on the server and logs out. */
    @Test
    public void deleteAccountConfirmedLogsOutAndTheAccountIsGone() throws Exception {
        GameRun.agreeToPrivacy();
        awaitInit();
        assertTrue(FPX.callBool("privacy", "hasDeleteAccount", null));
        String accountId = call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id");

        // closed without confirming: nothing happens
        FPX.call("privacy", "deleteAccount", null);
        assertTrue(GameRun.await(() -> GameRun.showing(ShowHtmlView.class), 2000));
        // The delete page gets the session key so the server knows which account it is for.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("session_key="));
        // Closed without confirming.
        assertTrue(buttons().get(1).performClick());
        assertTrue(GameRun.await(() -> !GameRun.showing(ShowHtmlView.class), 2000));
        GameRun.settle(300);
        assertNull(GameRun.lastCallback("platform", "logout"));
        assertEquals(accountId, accountInfo().getString("account_id"));

        // confirmed: logout, and the server no longer has the account
        FPX.call("privacy", "deleteAccount", null);
        assertTrue(GameRun.await(() -> GameRun.showing(ShowHtmlView.class), 2000));
        // The page's confirm and done links are followed as taps would be; then back closes the
        // page.
        tapLink("confirm");
        tapLink("done");
        assertTrue(buttons().get(0).performClick());
        assertTrue(GameRun.await(() -> GameRun.lastCallback("platform", "logout") != null, 3000));
        // The logout callback answers 1.
        assertEquals(1, new JSONObject(GameRun.lastCallback("platform", "logout")).getInt("code"));
        assertTrue(accountInfo().optString("account_id").isEmpty());

        // a plain policy page closed afterwards fires no second delete callback
        FPX.call("privacy", "open", params("type", "privacy_policy"));
        assertTrue(GameRun.await(() -> GameRun.showing(ShowHtmlView.class), 2000));
        assertTrue(buttons().get(1).performClick());
        GameRun.settle(300);
        // Exactly one logout line in CALLBACKS proves that closing the plain page did not repeat
        // it.
        assertEquals(1, ExampleGameActivity.CALLBACKS.stream().filter(l -> l.startsWith("platform logout ")).count());

        // the same device is a new guest now
        assertNotEquals(accountId, call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id"));
    }

    /** The remote SDK config: /api/config is fetched after consent, kept, and its servers are the ones the next start uses. */
    @Test
    public void remoteConfigAfterConsentIsCachedAndAppliedAtTheNextStart() throws Exception {
        String moved = "http://127.0.0.1:18080/moved";
        // The push domain the app shipped with, restored in finally.
        String shipped = BaseWrapperManager.getInstance().getHttpDomainUrl("push");
        GameRun.server.setRemoteServer("push", moved);
        try {
            GameRun.settle(500);
            // Before consent nothing is fetched: the cache is still empty after 500 ms.
            assertEquals("", FunSPref.getStr(FunSdk.getAppContext(), "sdk_config_servers", ""));
            GameRun.agreeToPrivacy();
            assertTrue(GameRun.await(() -> FunSPref.getStr(FunSdk.getAppContext(), "sdk_config_servers", "").contains("moved"), 5000));
            // The fetched servers are cached but not applied to the start already running.
            assertEquals(shipped, BaseWrapperManager.getInstance().getHttpDomainUrl("push"));

            nextStart();
            // The next start reads the cache and uses the moved push domain.
            assertEquals(moved, BaseWrapperManager.getInstance().getHttpDomainUrl("push"));
        } finally {
            GameRun.server.setRemoteServer("push", shipped);
        }
    }

    /** The next start of the app: a new process has FPX not yet initialised; the game starts again. */
    private static void nextStart() throws Exception {
        // isInit is cleared by reflection so that start runs the full init again, as a new process
        // would.
        Field isInit = FPXInternal.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(FPXInternal.getInstance(), false);
        // Clears the callback log so lastCallback only sees this start's callbacks.
        ExampleGameActivity.CALLBACKS.clear();
        GameRun.start();
    }

    private static int awaitInit() throws Exception {
        // Waits up to 5 s for the init callback and returns its code.
        assertTrue(GameRun.await(() -> GameRun.lastCallback("platform", "init") != null, 5000));
        return new JSONObject(GameRun.lastCallback("platform", "init")).getInt("code");
    }

    private static JSONObject accountInfo() throws Exception {
        return new JSONObject(FPX.callString("platform", "getAccountInfo", null));
    }

    private static ViewGroup htmlView() {
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        // Searches from the last child, the one drawn on top, so the newest page wins; throws if
        // no page is showing.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof ShowHtmlView) return (ViewGroup) content.getChildAt(i);
        }
        throw new AssertionError("no page showing");
    }

    private static WebView webView() {
        ViewGroup view = htmlView();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Returns the first WebView child of that page.
            if (view.getChildAt(i) instanceof WebView) return (WebView) view.getChildAt(i);
        }
        throw new AssertionError("no web view");
    }

    /** The header's buttons of the page showing: back, then close. */
    private static List<View> buttons() {
        List<View> buttons = new ArrayList<>();
        ViewGroup view = htmlView();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Collects the ImageView children in child order; the page's header gives back first,
            // then close.
            if (view.getChildAt(i) instanceof ImageView) buttons.add(view.getChildAt(i));
        }
        return buttons;
    }

    /** What the web view does when a person taps the link with this id on the page it shows: asks the SDK's client, else goes there. */
    private static void tapLink(String id) throws Exception {
        WebView web = webView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The regex takes the href of the anchor with that id from the served HTML.
        Matcher link = Pattern.compile("<a id=\"" + id + "\" href=\"([^\"]*)\"").matcher(fetch(page));
        assertTrue(id, link.find());
        // The href is unescaped and resolved against the page's link. For example, an href of
        // done?a=1&amp;b=2 on a page under /policy/ becomes /policy/done?a=1&b=2 on the same host.
        String url = new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString();
        // As in a web view, the client gets the first chance, and the link is loaded only if the
        // client does not claim it.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** The page at url, as the web view loads it. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer fails the test, naming the link.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
