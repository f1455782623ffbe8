/*
 * Shared constants: the success code 1 used in push callbacks, and the parameter keys for topics
 * and notification ids.
 */
package com.obterex.sdk.fpx.fpush;

public class FPXKey {
    public static final int SUCCESS = 1;
    public static final String TOPICS = "topics";
    public static final String NOTIFICATION_ID = "notificationId";
}
