/*
 * Exercises FPRiskSDK's showRiskWithLever with the callback answering "code msg" strings collected
 * in results. Level 2 opens a captcha view registered with FunViewManager as
 * "fp-risk"/"sm-captcha", level 3 shows only a toast, and level 1 shows nothing. The captcha's
 * result listener is driven directly to pass, miss or fail loading, and each outcome is read from
 * results and from whether the view is still registered. Each test starts the game first, and
 * initWithOrganization must precede the captcha.
 */
package com.obterex.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The risk captcha as a game shows it for the level its server gave. */
@RunWith(RobolectricTestRunner.class)
public class FPRiskSDKTest {

    /**
     * Every callback appends here, so a test asserts on the whole sequence and on its emptiness.
     */
    private final List<String> results = new ArrayList<>();
    private final OnRiskCallback callback = (code, msg) -> results.add(code + " " + msg);

    /** The Shumei captcha inside the SMCaptchaView showing, or null. */
    private static SmCaptchaWebView captcha() throws Exception {
        // The view is shown through the main thread, so pending work runs before the lookup.
        GameRun.settle(100);
        IFunView view = FunViewManager.getView("fp-risk", "sm-captcha");
        // The web view sits two levels down: the first child of the view's root, then that group's
        // first child.
        return view == null ? null : (SmCaptchaWebView) ((ViewGroup) ((ViewGroup) view.viewImpl()).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void middleRiskShowsTheCaptchaAndPassingGivesItsCode() throws Exception {
        GameRun.start();
        FPRiskSDK.getInstance().initWithOrganization("stub-organization", "stub-sm-app");
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        SmCaptchaWebView captcha = captcha();
        assertTrue(GameRun.showing(SMCaptchaView.class));
        // A success with false is a missed slide: there is no callback, and the captcha stays for
        // another try.
        captcha.getResultListener().onSuccess("rid-7", false); // a slide that missed: try again
        assertTrue(results.isEmpty());
        captcha.getResultListener().onSuccess("rid-7", true);
        // A pass calls back with code 1 and the rid, then closes the view, so the lookup after it
        // finds nothing.
        assertEquals(List.of("1 rid-7"), results);
        assertNull(captcha());

        // a captcha that fails to load can't be passed: it closes as a cancel
        results.clear();
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        captcha().getResultListener().onError(1003);
        // A load error ends as the cancel answer, -1 "verify cancel".
        assertEquals(List.of("-1 verify cancel"), results);
        assertNull(captcha());
    }

    @Test
    public void withoutInitItFailsClosingCancelsAndHighRiskOnlyTells() throws Exception {
        GameRun.start();
        // A new instance that was never initialized fails at once with -1 and error -1009 instead
        // of showing anything.
        new FPRiskSDK().showRiskWithLever(2, callback);
        assertEquals(List.of("-1 risk check fail[-1009]"), results);
        results.clear();

        FPRiskSDK.getInstance().initWithOrganization("stub-organization", "stub-sm-app");
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        captcha();
        // the back key can't dismiss it; the game closing it cancels
        assertTrue(FPX.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(GameRun.showing(SMCaptchaView.class));
        // Closing the view from outside gives the same cancel answer as a load error.
        FunViewManager.closeView("fp-risk", "sm-captcha");
        assertEquals(List.of("-1 verify cancel"), results);
        results.clear();

        // the level may come on the thread of the server's answer
        Thread answer = new Thread(() -> FPRiskSDK.getInstance().showRiskWithLever(3, callback));
        answer.start();
        // join makes sure the level-3 call has run before level 1 is tried.
        answer.join();
        FPRiskSDK.getInstance().showRiskWithLever(1, callback);
        GameRun.settle(100);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.obterex.sdk.R.string.fp_risk__level_high_tips), ShadowToast.getTextOfLatestToast());
        // One toast in all, with the high-level tip: it came from level 3, since level 1 shows
        // nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(captcha());
        // Neither level 3 nor level 1 calls back.
        assertTrue(results.isEmpty());
    }
}
