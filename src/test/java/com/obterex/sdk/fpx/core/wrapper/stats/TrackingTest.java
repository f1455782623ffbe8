/*
 * Drives the tracking module through FPX.call on a device that has the BI test app's provider
 * installed. It then reads three places: what reached the stub log server, what is left in the
 * report database, and which rows the BI test app was handed. The set-up calls (RUM rate, game
 * info, property overrides) come before the tracks, so their values can show in the uploaded
 * events. received and copied search the two sinks by event name. The second half stops the server
 * to show that a batch is kept in the database and sent once the server is back.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.example.GameRun;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.stub.BiTestApp;
import com.obterex.stub.server.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The tracking module from FPX.call to the log server, and the batch upload it rests on; then the copies the BI
 * test app gets of the uploaded and the advert events. One test:
 * the upload round runs on the main looper, which Robolectric empties after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {


    /** The last event of that name the log server received, or null. */
    private static JSONObject received(String event) {
        // Scanning goes on after a match, so a later event of the same name replaces an earlier
        // one. An event matches by its event field or, for trackCustom ones, by its event_tag
        // field.
        JSONObject found = null;
        for (JSONObject e : GameRun.server.getBiEvents()) {
            if (event.equals(e.optString("event")) || event.equals(e.optString("event_tag"))) found = e;
        }
        return found;
    }

    /** The copy of an event of that type ("bi" or "ad") and name the BI test app received, or null. */
    private static JSONObject copied(String type, String event) {
        // Unlike received, this returns the first match. Each row's data column must hold JSON
        // with a type field; a row that fails to parse or lacks type fails the test at once
        // through AssertionError instead of being skipped.
        for (ContentValues row : BiTestApp.ROWS) {
            try {
                JSONObject data = new JSONObject(row.getAsString("data"));
                if (type.equals(data.getString("type")) && event.equals(row.getAsString("eventName"))) return data;
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    @Test
    public void trackedEventsReachTheLogServerAndLeaveTheDatabaseOnceSent() throws Exception {
        GameRun.start();
        GameRun.installProvider(BiTestApp.AUTHORITY, BiTestApp.class); // a QA device, with the BI test app
        FPX.call("tracking", "setRUMFrequency", GameRun.params("rate", "1000"));
        FPX.call("tracking", "setGameInfo", GameRun.params("area_id", "area-7", "game_version", "2.0"));
        FPX.call("tracking", "overrideProperties", GameRun.params("deviceLevel", "3"));
        // Type 0, type 2, type 3 and an untyped event are tracked. The asserts below show where
        // each goes: type 0 to the log server, type 2 only to the advert module, type 3 as a rum
        // event, and no type as a plain event.
        FPX.call("tracking", "track", GameRun.params("type", 0, "event_name", "t_both", "detail", GameRun.params("level", 2)));
        FPX.call("tracking", "track", GameRun.params("type", 2, "event_name", "t_advert_only"));
        FPX.call("tracking", "track", GameRun.params("type", 3, "event_name", "t_rum", "extra", GameRun.params("ms", 120)));
        FPX.call("tracking", "track", GameRun.params("event", "t_default"));
        FPX.call("tracking", "trackCustom", GameRun.params("event_tag", "t_custom", "data", GameRun.params("k", "v")));

        // The two events waited for were tracked last. The failure message is the full list the
        // server got, so a timeout shows what did arrive.
        assertTrue(GameRun.server.getBiEvents().toString(), GameRun.await(() -> received("t_custom") != null && received("t_default") != null, 20000));
        JSONObject both = received("t_both");
        // The type-0 event carries the app id and the custom tag, keeps its detail map nested and
        // gains the device properties.
        assertEquals("10001", both.getString("app_id"));
        assertEquals("custom", both.getString("event_tag"));
        assertEquals(2, both.getJSONObject("detail").getInt("level"));
        assertEquals("android", both.getJSONObject("properties").getString("os"));
        assertEquals("v", received("t_custom").getString("k"));
        // Type 3 arrives under the name rum, with its extra map as detail and the game_version
        // from setGameInfo as its data_version.
        JSONObject rum = received("rum");
        assertEquals("2.0", rum.getString("data_version"));
        assertEquals(120, rum.getJSONObject("detail").getInt("ms"));
        // type 2 goes to the advert module only, types 0 and 2 both reach it
        assertNull(received("t_advert_only"));
        // the advert module takes them (AdvertTest) and answers nothing
        assertNull(GameRun.lastCallback("advert", "track"));
        // setGameInfo and overrideProperties also land in FPCacheManager and DeviceUtils, not only
        // in uploaded events.
        assertEquals("area-7", FPCacheManager.getInstance().getAreaID());
        assertEquals("3", DeviceUtils.getDeviceInfo().deviceLevel);
        // uploaded rows leave the database
        assertTrue(GameRun.await(() -> ReportDBHelper.getInstance().getLastEvent(50).isEmpty(), 8000));
        // the BI test app got a copy of each uploaded event and of each advert one, with the game's bundle id
        assertTrue(String.valueOf(BiTestApp.ROWS), GameRun.await(() -> copied("bi", "t_default") != null, 5000));
        // The copy of the uploaded event carries the game's bundle id; an advert copy holds the
        // event name as body.event_id.
        assertEquals("com.obterex.sdk", copied("bi", "t_default").getString("bundle_id"));
        assertEquals("t_advert_only", copied("ad", "t_advert_only").getJSONObject("body").getString("event_id"));

        // while the log server can't be reached the batch stays, and goes at a later round
        StubServer server = GameRun.server;
        // With the shared server stopped, every upload round fails until it is started again.
        server.stop();
        try {
            FPX.call("tracking", "track", GameRun.params("event_name", "t_offline"));
            // The 6 s lets upload rounds run and fail; the event stays in the database and the
            // server has no record of it.
            GameRun.settle(6000);
            assertFalse(ReportDBHelper.getInstance().getLastEvent(50).isEmpty());
            assertNull(received("t_offline"));
        } finally {
            // Restarted in finally on the default port, so a failed assertion still leaves a
            // running server for later tests.
            server.start(StubServer.DEFAULT_PORT);
        }
        // No new call is needed: a later round picks up the kept row, and then the database
        // empties.
        assertTrue(GameRun.await(() -> received("t_offline") != null, 20000));
        assertTrue(GameRun.await(() -> ReportDBHelper.getInstance().getLastEvent(50).isEmpty(), 8000));
    }

}
