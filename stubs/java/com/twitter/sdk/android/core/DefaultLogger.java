// Stand-in for the Twitter Kit SDK, for the example and tests; not the real SDK.
// The stand-in writes no log of its own, so the level is not used.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
