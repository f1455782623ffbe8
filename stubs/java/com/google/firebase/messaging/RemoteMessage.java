// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), for the example and the tests;
// not the real SDK. A message is read from the extras of the intent FCM starts the messaging service with
// (FirebaseMessagingService.messageIntent): its data pairs, and the fields below under "fcm." keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String PREFIX = "fcm.";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    /** The data pairs of the message. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.startsWith(PREFIX)) {
                data.put(key, extras.getString(key));
            }
        }
        return data;
    }

    public String getFrom() {
        return extras.getString(PREFIX + "from");
    }

    public String getTo() {
        return extras.getString(PREFIX + "to");
    }

    public String getCollapseKey() {
        return extras.getString(PREFIX + "collapse_key");
    }

    public String getMessageId() {
        return extras.getString(PREFIX + "message_id");
    }

    public String getMessageType() {
        return extras.getString(PREFIX + "message_type");
    }

    public String getSenderId() {
        return extras.getString(PREFIX + "sender_id");
    }

    public long getSentTime() {
        return extras.getLong(PREFIX + "sent_time");
    }

    public int getTtl() {
        return extras.getInt(PREFIX + "ttl");
    }

    public int getPriority() {
        return extras.getInt(PREFIX + "priority");
    }

    public int getOriginalPriority() {
        // Reads the same key as getPriority, so both always match here; the real one gives the
        // priority the message was sent with, which may differ from the one it was delivered with.
        return extras.getInt(PREFIX + "priority");
    }

    /** The notification part, present when the message carries a title. */
    public Notification getNotification() {
        return extras.containsKey(PREFIX + "title") ? new Notification() : null;
    }

    /**
     * Only the title and channel id are read here; the real Notification also has the body, icon
     * and more.
     */
    public class Notification {

        public String getTitle() {
            return extras.getString(PREFIX + "title");
        }

        public String getChannelId() {
            return extras.getString(PREFIX + "channel_id");
        }

        @Override
        public String toString() {
            return "Notification{title=" + getTitle() + "}";
        }
    }
}
