/*
 * Walks the platform calls a game makes after login. enterGame fills the tracking cache with the
 * role and server, and setLang and setLogEnable change the SDK's language and log switch. exit
 * shows a confirm dialog whose cancel leaves the game running with no exit callback.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.bi.FPCacheManager;

/** Game data, language, log switch, sandbox tips, exit. */
@RunWith(RobolectricTestRunner.class)
public class PlatformGameTest {

    @Test
    public void gameDataLanguageLogAndExit() throws Exception {
        GameRun.start();
        call("platform", "login", params("type", "guest"));
        FPX.call("platform", "enterGame", params("roleId", "r1", "roleName", "Hero", "serverId", "s1", "level", 3));
        // Lets enterGame's work finish before the cache is read.
        GameRun.settle(100);
        // the role reaches the tracking module's game start
        assertEquals("r1", FPCacheManager.getInstance().getGameUid());
        assertEquals("s1", FPCacheManager.getInstance().getGameServerId());
        FPX.call("platform", "createRole", params("roleId", "r2"));
        FPX.call("platform", "hideSandboxTips", null);
        FPX.call("platform", "setLang", params("lang", "fr"));
        // Waits 500 ms for setLang before the locale is read.
        GameRun.settle(500);
        assertEquals("fr", FunLanguageUtils.getLocaleLang());
        FPX.call("platform", "setLogEnable", params("isDebug", false));
        assertFalse(FunLog.getLogEnable());
        // createRole answers the game nothing.
        assertNull(GameRun.lastCallback("platform", "createRole"));

        // exit asks first; cancelling keeps the game
        FPX.call("platform", "exit", null);
        GameRun.settle(100);
        // The exit prompt is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cancel button's id is looked up at run time by its resource name, fpx_btn_cancel, in
        // the app's package.
        dialog.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("fpx_btn_cancel", "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling closes the dialog and sends no exit callback, so the game goes on.
        assertNull(GameRun.lastCallback("platform", "exit"));
    }
}
