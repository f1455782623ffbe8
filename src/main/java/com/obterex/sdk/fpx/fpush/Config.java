/*
 * Holds the push server URL that attachBaseContext resolves and init copies into FcmPushConfig.
 */
package com.obterex.sdk.fpx.fpush;

public class Config {
    public String serverUrl;
}
