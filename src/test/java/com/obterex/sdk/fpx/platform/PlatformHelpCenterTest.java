/*
 * Logs in as a guest, then checks the help centre calls through the platform. The help centre is
 * reported present, the unread count comes from the stub server for that account, and
 * openHelpCenter adds the help_center view group.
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

import com.milavia.sdk.base.utils.FunViewManager;

/** The help centre reached through the platform, for the logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpCenterTest {

    @Test
    public void helpCenterThroughThePlatform() throws Exception {
        GameRun.start();
        String accountId = call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id");
        assertTrue(FPX.callBool("platform", "hasHelpCenter", null));
        // Unread messages are set on the server under the logged-in account id.
        GameRun.server.setUnreadCount(accountId, 2);
        assertEquals("1", call("platform", "getHelpCenterUnread", null).getJSONObject("data").getString("unread"));
        FPX.call("platform", "openHelpCenter", params("entrance", 1));
        // The page shows as a view group named help_center, waited for up to 3 s.
        assertTrue(GameRun.await(() -> FunViewManager.containsGroup("help_center"), 3000));
    }
}
