// Stand-in for the LINE SDK, for the example and tests; not the real SDK.
package com.linecorp.linesdk;

public class Scope {
    /**
     * Only PROFILE is defined; the real class also defines OPENID_CONNECT, OC_EMAIL and other
     * scopes.
     */
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }
}
