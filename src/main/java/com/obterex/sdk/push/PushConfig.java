/*
 * Notification icon and colour resource names, plus the permission request code.
 */
package com.obterex.sdk.push;

public class PushConfig {
    public static String FPUSH_ICON = "fpush_icon";
    public static String FPUSH_COLOR = "fpush_icon_color";
    public static int POST_NOTIFICATIONS = 10011;
}
