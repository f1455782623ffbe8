// Stand-in for Firebase Cloud Messaging (firebase-messaging), for the example and the tests; not the real SDK.
// No FCM server is reached: the device's token is made here on the first request and kept for the process,
// until FCM hands the app a new one (FirebaseMessagingService.newTokenIntent).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The registration token of this app instance, made on the first request. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
            System.out.println("[FCM] new token " + token);
        }
        // Completes at once; the real getToken may take a while and can fail, such as with no
        // network.
        return Tasks.forResult(token);
    }

    synchronized void setToken(String newToken) {
        token = newToken;
    }
}
