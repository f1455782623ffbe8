/*
 * Checks remote push against the game's server. It covers the token request and its registration
 * for a logged-in account, topic subscriptions, messages handed to the Firebase messaging service
 * and the BI events they send. It also covers a forged signature and how scheduled local
 * notification ids are kept. Answers arrive as lines in ExampleGameActivity.CALLBACKS, read by
 * callback and GameRun.lastCallback, while GameRun.server shows what the server stored.
 * LocalNotificationTest in the same package also uses callback and login.
 */
package com.obterex.sdk.fpx.push;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The device token, topics and remote messages, then the rules under them: the push server's signature check, the local notification ids. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Like Runnable but allowed to throw, so an action can make calls that throw checked
     * exceptions.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Does the action, then waits for a push callback under that name (requestDeviceToken answers as getToken). */
    static JSONObject callback(String answer, Action action) throws Exception {
        // Only lines added after this index count, so an older callback of the same name can't end
        // the wait.
        int before = ExampleGameActivity.CALLBACKS.size();
        action.run();
        // Looks for a line starting with "push <name> " for up to 10 seconds; the assertion
        // message names the callback if the wait times out.
        assertTrue(answer, GameRun.await(() -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith("push " + answer + " ")), 10000));
        // The newest callback of that name, parsed as JSON.
        return new JSONObject(GameRun.lastCallback("push", answer));
    }

    static String login() throws Exception {
        // A guest login gives the account id that tokens and topics are stored under.
        return call("platform", "login", params("type", "guest")).getJSONObject("data").getString("account_id");
    }

    /** Whether the log server received the push BI event of that type and title. */
    static boolean pushEvent(String type, String title) {
        // Scans every BI event the server received; both the type and the info_title in its detail
        // must match.
        return GameRun.server.getBiEvents().stream().anyMatch(e -> "fpx_push_info".equals(e.optString("event"))
                && type.equals(e.optJSONObject("detail").optString("type")) && title.equals(e.optJSONObject("detail").optString("info_title")));
    }

    @Test
    public void deviceTokenIsRegisteredForTheAccountAndTopicsFollowTheCalls() throws Exception {
        GameRun.start();
        // requestDeviceToken answers under getToken, with code 1 on success.
        JSONObject token = callback("getToken", () -> FPX.call("push", "requestDeviceToken", null));
        assertEquals(1, token.getInt("code"));
        String pushToken = token.getJSONObject("data").getString("pushToken");
        String accountId = login();
        // Takes no params and registers the token for the logged-in account; the answer echoes the
        // token.
        JSONObject registered = call("push", "registerDeviceToken", null);
        assertEquals(1, registered.getInt("code"));
        assertEquals(pushToken, registered.getJSONObject("data").getString("pushToken"));
        assertTrue(GameRun.server.getPushTokens(accountId).contains(pushToken));

        // Topics must be a List; the server keeps them in the order sent.
        assertEquals(1, call("push", "subscribeRemoteTopics", params("topics", new ArrayList<>(List.of("news", "event")))).getInt("code"));
        assertEquals(List.of("news", "event"), GameRun.server.getPushTopics(accountId));
        // Unsubscribing removes only the topics named.
        assertEquals(1, call("push", "unsubscribeRemoteTopics", params("topics", new ArrayList<>(List.of("event")))).getInt("code"));
        assertEquals(List.of("news"), GameRun.server.getPushTopics(accountId));
        // topics that are no list: nothing is sent, and no answer comes
        int before = ExampleGameActivity.CALLBACKS.size();
        FPX.call("push", "subscribeRemoteTopics", params("topics", "sale"));
        // Waits 1.5 seconds so that a late answer would still be counted.
        GameRun.settle(1500);
        assertEquals(before, ExampleGameActivity.CALLBACKS.size());
        assertEquals(List.of("news"), GameRun.server.getPushTopics(accountId));

        // getPushChannel answers at once through callString, with no callback.
        assertEquals("gcm", FPX.callString("push", "getPushChannel", null));
    }

    @Test
    public void remoteMessageAndTheTapOnItsNotificationReachTheGame() throws Exception {
        ActivityController<ExampleGameActivity> game = GameRun.start();
        Context app = RuntimeEnvironment.getApplication();
        String accountId = login();
        call("push", "registerDeviceToken", null);

        // FCM delivers a message to the app's messaging service
        JSONObject message = callback("onMessageReceived", () -> GameRun.startService(
                FirebaseMessagingService.messageIntent(app, Map.of("gms_message", "{\"event\":\"weekend\"}"), "Weekend event")));
        assertEquals(1, message.getInt("code"));
        assertEquals("weekend", message.getJSONObject("data").getString("event"));
        // AppsFlyer's uninstall ping and a notification-only message (no data) are no message for the game
        int before = ExampleGameActivity.CALLBACKS.size();
        // An af-uinstall-tracking entry marks the message as AppsFlyer's, so it is not passed on
        // even with gms_message set.
        GameRun.startService(FirebaseMessagingService.messageIntent(app, Map.of("af-uinstall-tracking", "true", "gms_message", "{}"), null));
        // A null map is a message with only a notification title.
        GameRun.startService(FirebaseMessagingService.messageIntent(app, null, "No data"));
        GameRun.settle(300);
        assertEquals(before, ExampleGameActivity.CALLBACKS.size());

        // a tap on FCM's notification launches the game with the message's data
        Intent tap = new Intent(Intent.ACTION_MAIN).setClass(app, ExampleGameActivity.class)
                .putExtra("fpush_title", "Weekend event").putExtra("gms_message", "{\"event\":\"tapped\"}");
        assertEquals("tapped", callback("onMessageReceived", () -> game.newIntent(tap)).getJSONObject("data").getString("event"));
        // BI events are sent later: an arrival for each titled message, including the one with no
        // data, and a click for the tap, keyed by title.
        assertTrue(GameRun.await(() -> pushEvent("info_arrived", "Weekend event") && pushEvent("info_click", "Weekend event")
                && pushEvent("info_arrived", "No data"), 20000));

        // a new token from FCM goes to AppsFlyer and is the one registered next
        GameRun.startService(FirebaseMessagingService.newTokenIntent(app, "fcm-rotated"));
        assertEquals("fcm-rotated", AppsFlyerLib.getInstance().uninstallToken);
        // The next registration sends the rotated token.
        call("push", "registerDeviceToken", null);
        assertTrue(GameRun.server.getPushTokens(accountId).contains("fcm-rotated"));
    }

    @Test
    public void pushServerRefusesARequestWhoseSignatureDoesNotMatch() throws Exception {
        GameRun.start();
        String accountId = login();
        call("push", "registerDeviceToken", null);
        // mAppSecret is static and shared within the process, so it is restored in finally even
        // when the assertion fails.
        String secret = FcmPushConfig.mAppSecret;
        FcmPushConfig.mAppSecret = "another-secret";
        try {
            // Signed with the wrong secret, the request is refused by the server and the call
            // answers code -1.
            assertEquals(-1, call("push", "subscribeRemoteTopics", params("topics", new ArrayList<>(List.of("forged")))).getInt("code"));
        } finally {
            FcmPushConfig.mAppSecret = secret;
        }
        // The refused topic was not stored.
        assertFalse(GameRun.server.getPushTopics(accountId).contains("forged"));
    }

    @Test
    public void scheduledIdsOutlivePauseAndResumeAndAnUnknownIdCancelsNothing() throws Exception {
        ActivityController<ExampleGameActivity> game = GameRun.start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        FPX.call("push", "sendLocalNotification", params("notificationId", 21, "notificationTitle", "A", "notificationDelaySecond", 3600));
        FPX.call("push", "sendLocalNotification", params("notificationId", 22, "notificationTitle", "B", "notificationDelaySecond", 3600));
        // One alarm is scheduled per id.
        assertEquals(2, alarms.getScheduledAlarms().size());

        game.pause();
        GameRun.settle(100);
        // On pause the scheduled ids are saved as a JSON array under "list" in the
        // com.obterex.notification preferences.
        assertEquals("[21,22]", app.getSharedPreferences("com.obterex.notification", Context.MODE_PRIVATE).getString("list", ""));
        game.resume();
        GameRun.settle(100);
        // An id never scheduled cancels nothing.
        FPX.call("push", "cancelLocalNotification", params("notificationId", 99));
        assertEquals(2, alarms.getScheduledAlarms().size());
        FPX.call("push", "cancelLocalNotification", params("notificationId", 21));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm's PendingIntent uses the notification id as its request code.
        assertEquals(22, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }
}
