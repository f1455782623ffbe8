/*
 * Holds push-notification settings as public static fields, so every reader in the process shares
 * one set of values.
 */
package com.obterex.sdk;

public class FcmPushConfig {

    public static String appId = "";
    public static String lang = "";
    public static String userId = "";

    public static String serverUrl = "";
    public static String mAppSecret = "";
    public static String mApiKey = "";
    public static String mApiIV = "";

    public static String mSoundName = "";

}
