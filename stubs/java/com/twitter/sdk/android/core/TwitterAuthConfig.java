// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The real SDK's default request code of the authorize screen. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        // Null key or secret is kept; the SDK throws instead.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
