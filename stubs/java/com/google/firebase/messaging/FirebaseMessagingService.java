// Stand-in for Firebase Cloud Messaging's service base (firebase-messaging), for the example and the tests;
// not the real SDK. FCM starts the app's service declared for com.google.firebase.MESSAGING_EVENT with an
// intent; this base turns a message intent into onMessageReceived and a new-token intent into onNewToken.
// messageIntent / newTokenIntent make those intents, as FCM would, for the test or example that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_NEW_TOKEN = RemoteMessage.PREFIX + "new_token";

    /** A message for this app: its data pairs (none when null: a notification-only message) and, when not null, the title of its notification part. */
    public static Intent messageIntent(Context context, Map<String, String> data, String notificationTitle) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        for (Map.Entry<String, String> pair : (data == null ? Collections.<String, String>emptyMap() : data).entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        intent.putExtra(RemoteMessage.PREFIX + "message_id", UUID.randomUUID().toString());
        intent.putExtra(RemoteMessage.PREFIX + "sent_time", System.currentTimeMillis());
        if (notificationTitle != null) {
            intent.putExtra(RemoteMessage.PREFIX + "title", notificationTitle);
        }
        return intent;
    }

    /** A new token for this app: FirebaseMessaging.getToken answers it from now on. */
    public static Intent newTokenIntent(Context context, String token) {
        FirebaseMessaging.getInstance().setToken(token);
        return new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_NEW_TOKEN, token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_NEW_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else {
                // Every message reaches onMessageReceived here, where the real SDK shows a
                // notification-only message itself while the app is in the background.
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
