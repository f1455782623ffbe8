/*
 * Drives local push notifications end to end on Robolectric through the example game started by
 * GameRun. Calls go through FPX.call with a module and action, or straight to FPPush, and the test
 * observes the shadowed NotificationManager, AlarmManager and activity starts. The steps run in
 * order and share state: the receiver firing for an earlier run, the cancel of an alarm kept from
 * it, the permission grant that creates the channels, foreground and background delivery, a
 * big-picture notification from an uploaded file, cancels, and the settings page. The notification
 * permission is granted before the checks that depend on it, and the tap intent saved in the
 * background step is replayed after the picture step.
 */
package com.obterex.sdk.fpx.push;

import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.sdk.R;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.push.FPPush;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.Uploader;
import com.obterex.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

/** Local notifications, from init's permission request to the alarm, the receiver and the notification a person taps. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void scheduledNotificationFiresToTheGameOrAsANotificationAndCancels() throws Exception {
        // One application context serves every system service and preference file below.
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // the game's launcher, as its manifest declares it
        ComponentName launcher = new ComponentName(app, ExampleGameActivity.class);
        // The launcher is registered with a MAIN/LAUNCHER filter so the shadow package manager can
        // resolve it as the game's launch activity, the target a tapped notification opens.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // an alarm the game set in an earlier run fires in a new process, the game not shown: it is posted
        app.sendBroadcast(new Intent("com.obterex.local.push.action").setClassName(app, "com.obterex.sdk.push.FPPushReceiver")
                .putExtra("package", app.getPackageName()).putExtra("title", "Earlier").putExtra("message", "Set last time")
                .putExtra("data", "{\"fpush_title\":\"Earlier\",\"data\":\"{}\"}"));
        // The broadcast is delivered on the main looper, so the looper is idled before anything is
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Earlier", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Cleared so the later get(0) reads only notifications posted afterwards.
        notifications.cancelAll();
        // that run also left one for later, its id kept: the new run cancels it right after its start
        app.getSharedPreferences("com.obterex.notification", Context.MODE_PRIVATE).edit().putString("list", "[5]").commit();
        // Request code 5 matches the id kept under "list", and the intent has the receiver's
        // action and class. A PendingIntent rebuilt from that id and intent matches this one,
        // since extras play no part in matching.
        app.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000L, PendingIntent.getBroadcast(app, 5,
                new Intent("com.obterex.local.push.action").setClassName(app, "com.obterex.sdk.push.FPPushReceiver"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        ActivityController<ExampleGameActivity> game = GameRun.start();
        FPX.call("push", "cancelLocalNotification", params("notificationId", 5));
        // After the game starts and id 5 is cancelled, no alarm is left.
        assertNull(alarms.peekNextScheduledAlarm());

        // init asked for the permission; once granted, the channels are there: one a configured sound, and the default
        assertTrue(notifications.getNotificationChannels().isEmpty());
        // Before the grant no channel exists. The grant returns exactly the one permission init
        // requested.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, GameRun.grantRequestedPermissions());
        // The sound channel's URI is the raw resource in the SDK's package.
        assertEquals("android.resource://com.obterex.sdk/raw/fpush_sound", notifications.getNotificationChannel("fpush_sound").getSound().toString());
        assertEquals("FunPush", notifications.getNotificationChannel("FunPush_default").getGroup());
        FPX.call("push", "isNotificationEnabled", null);
        // The answer comes back asynchronously, as the game's last callback for this action;
        // isEnable is 1 because the permission was just granted.
        assertEquals(1, new JSONObject(GameRun.lastCallback("push", "isNotificationEnabled")).getJSONObject("data").getInt("isEnable"));

        // in the foreground the game gets the notification's data when the alarm fires
        FPX.call("push", "sendLocalNotification", params("notificationId", 7, "notificationTitle", "Reward", "notificationMessage", "Ready",
                "notificationData", "{\"k\":\"shown\"}", "notificationDelaySecond", 2));
        // With a 2-second delay nothing is due yet, so no alarm fires at once.
        assertEquals(0, GameRun.fireDueAlarms());
        // The runnable waits up to 8 s for the alarm to fire. The returned message is the game's
        // onMessageReceived payload, and its "data" is the parsed notificationData.
        JSONObject message = PushTest.callback("onMessageReceived", () -> assertTrue(GameRun.await(() -> GameRun.fireDueAlarms() > 0, 8000)));
        assertEquals("shown", message.getJSONObject("data").getString("k"));
        // In the foreground the data goes to the game and nothing is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // in the background it is posted, with the sound's channel, and a tap opens the game with its data
        FPX.call("push", "sendLocalNotification", params("notificationId", 8, "notificationTitle", "Energy", "notificationSubTitle", "Full",
                "notificationMessage", "Play now", "soundName", "fpush_sound.wav", "notificationData", "{\"k\":\"tapped\"}", "notificationDelaySecond", 2));
        // The count before the alarm marks where to look for callbacks from this step only.
        int received = ExampleGameActivity.CALLBACKS.size();
        // Pausing puts the game in the background, where a fired alarm posts a notification
        // instead.
        game.pause();
        assertTrue(GameRun.await(() -> GameRun.fireDueAlarms() > 0, 8000));
        // Posting can follow the alarm asynchronously, hence a second wait.
        assertTrue(GameRun.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 3000));
        // the game gets the data only when the notification is tapped
        assertTrue(ExampleGameActivity.CALLBACKS.subList(received, ExampleGameActivity.CALLBACKS.size()).stream().noneMatch(l -> l.startsWith("push onMessageReceived ")));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", posted.extras.getString(Notification.EXTRA_TEXT));
        // soundName "fpush_sound.wav" selects the channel named after it without the extension,
        // "fpush_sound".
        assertEquals("fpush_sound", posted.getChannelId());
        assertEquals(R.drawable.fpush_icon, posted.getSmallIcon().getResId());
        // The intent behind the tap is kept and replayed once the game has resumed.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(launcher, tap.getComponent());

        // a picture the server serves is downloaded first, then shown big
        File picture = new File(app.getFilesDir(), "sale.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            // Any small valid PNG serves. It only needs to reach the stub server so it can be
            // served back as the notification's image.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Avatar.Config c = new Avatar.Config();
        c.baseUrl = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;
        c.appId = "push";
        c.appKey = StubServer.DEFAULT_AVATAR_APP_KEY;
        // The upload's callback is ignored. Success is judged by the stub server's file list
        // filling within 5 s.
        Uploader.uploadAvatar(c, picture, (ok, code, msg) -> { });
        assertTrue(GameRun.await(() -> !GameRun.server.getFiles().isEmpty(), 5000));
        // Cleared so get(0) below is the sale notification.
        notifications.cancelAll();
        // FPPush takes a JSON string whose keys differ from the FPX call's: notificationID, title,
        // body, delayInterval, imageUrl, userInfo. The image URL names the first file the server
        // stored.
        FPPush.sendLocalNotification(new JSONObject().put("notificationID", 31).put("title", "Sale").put("body", "50% off").put("delayInterval", 1)
                .put("imageUrl", c.baseUrl + "/files/" + GameRun.server.getFiles().keySet().iterator().next()).put("userInfo", "{}").toString());
        assertTrue(GameRun.await(() -> GameRun.fireDueAlarms() > 0, 8000));
        assertTrue(GameRun.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
        Notification sale = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sale", sale.extras.getString(Notification.EXTRA_TITLE));
        // The BigPictureStyle template shows the downloaded image was attached before posting.
        assertEquals(Notification.BigPictureStyle.class.getName(), sale.extras.getString(Notification.EXTRA_TEMPLATE));
        // The game is resumed so the replayed tap reaches the running activity.
        game.resume();
        // Replaying the tap delivers notification 8's data ("tapped") through onMessageReceived.
        assertEquals("tapped", PushTest.callback("onMessageReceived", () -> game.newIntent(tap)).getJSONObject("data").getString("k"));
        FPX.call("push", "clearAllNotifications", null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // cancel by id, then all
        for (int id = 9; id <= 11; id++) {
            // Three alarms an hour out, ids 9, 10 and 11.
            FPX.call("push", "sendLocalNotification", params("notificationId", id, "notificationTitle", "Later", "notificationDelaySecond", 3600));
        }
        FPX.call("push", "cancelLocalNotification", params("notificationId", 9));
        // Three scheduled, id 9 cancelled, two left.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Without a notificationId the cancel removes every alarm.
        FPX.call("push", "cancelLocalNotification", params());
        assertNull(alarms.peekNextScheduledAlarm());

        // the settings page opens for a result, and its answer reaches the push SDK's listener
        Activity top = game.get();
        FPX.call("push", "openNotificationSetting", null);
        // The FPX call starts the app notification settings page for a result, naming the game's
        // package in the extra.
        ShadowActivity.IntentForResult page = shadowOf(top).getNextStartedActivityForResult();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", page.intent.getAction());
        assertEquals(app.getPackageName(), page.intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // A one-element array lets the lambda write a result the test can read.
        boolean[] enabled = new boolean[1];
        // The direct call starts a second settings page, this time with a listener.
        FPPush.openNotificationSetting(isEnabled -> enabled[0] = isEnabled);
        page = shadowOf(top).getNextStartedActivityForResult();
        // Even a RESULT_CANCELED answer calls the listener. It reports true because permission was
        // granted earlier in this test.
        shadowOf(top).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        // The listener runs after the result is handled, so the main thread is let run first.
        GameRun.settle(100);
        assertTrue(enabled[0]);
    }
}
