// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter sInstance;

    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterConfig config) {
        this.authConfig = config.authConfig;
    }

    public static synchronized void initialize(TwitterConfig config) {
        // Replaces any earlier instance, where the SDK keeps its first one.
        sInstance = new Twitter(config);
    }

    public static synchronized Twitter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
