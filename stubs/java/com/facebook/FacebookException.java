// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Only the message constructor exists here; the real FacebookException also takes a cause or
     * format arguments.
     */
    public FacebookException(String message) {
        super(message);
    }
}
