/*
 * Starts the example game and sets up KGHelpCenter with the help_center base URL and keys from
 * BaseWrapperManager. Every callback it makes is collected in a list. The test opens the smart
 * page and then the ticket history, and checks each page's view and URL. It then asks for the
 * unread count set on the server, and finally checks that cleanup leaves only the game's own
 * content view.
 */
package com.obterex.fptickets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The help centre, set up from the fpx config as the platform module sets it up. */
@RunWith(RobolectricTestRunner.class)
public class KGHelpCenterTest {

    @Test
    public void opensPagesForTheOptionsReportsUnreadAndCleansUp() throws Exception {
        Activity game = GameRun.start().get();
        BaseWrapperManager m = BaseWrapperManager.getInstance();
        JSONObject keys = m.getHttpDomainConfig("help_center");
        String base = m.getHttpDomainUrl("help_center");
        // A copy-on-write list lets callbacks be added while the await lambda streams over it,
        // with no ConcurrentModificationException.
        List<JSONObject> calls = new CopyOnWriteArrayList<>();
        KGHelpCenter.Instance().initWithConfig(new JSONObject().put("baseUrl", base).put("apiAppId", keys.getString("api_app_id"))
                .put("apiSecretKey", keys.getString("api_secret_key")), calls::add);

        JSONObject options = new JSONObject().put("accountId", "acc-9").put("role_id", "r1").put("scene", "3");
        for (String open : new String[]{"/smart", "/history"}) {
            if (open.equals("/smart")) KGHelpCenter.Instance().openHelpCenter(options);
            else KGHelpCenter.Instance().openTickets(options.put("entrance", 2));
            // The wait lets the page shown before close, so the lookup below finds the new one.
            GameRun.settle(300); // the page shown before closes
            View shown = FunViewManager.<IFunView>getView("help_center", "com.obterex.fptickets.KGHelpCenter$HelpCenterView").viewImpl();
            assertSame(game.findViewById(android.R.id.content), shown.getParent());
            // The WebView is taken as the view's first child, and the URL it last loaded is parsed
            // so its query parameters can be read.
            Uri page = Uri.parse(shadowOf((WebView) ((ViewGroup) shown).getChildAt(0)).getLastLoadedUrl());
            assertTrue(page.toString(), page.toString().startsWith(base + open + "?"));
            assertEquals("acc-9 r1 3", page.getQueryParameter("account_id") + " " + page.getQueryParameter("role_id") + " " + page.getQueryParameter("scene"));
        }

        GameRun.server.setUnreadCount("acc-9", 4);
        KGHelpCenter.Instance().requestUnreadMessage(options);
        JSONObject[] unread = new JSONObject[1];
        // The lambda stores the matching callback in unread[0] as a side effect; an array is used
        // because a lambda can't assign a local. The assignment compares non-null, so it never
        // changes the match.
        assertTrue(GameRun.await(() -> calls.stream().anyMatch(c -> "unread".equals(c.optString("type")) && (unread[0] = c) != null), 5000));
        assertEquals(0, unread[0].getInt("code"));
        assertEquals(4, unread[0].getJSONObject("data").getInt("unread_count"));

        KGHelpCenter.Instance().cleanAllNativeView();
        GameRun.settle(300);
        assertFalse(FunViewManager.containsGroup("help_center"));
        // Only one child remains: the game's own view.
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount()); // the game's own
    }
}
