// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
// The current token is kept in memory; it is set by a login and cleared by LoginManager.logOut.
package com.facebook;

import java.util.Set;

public class AccessToken {
    /**
     * Every token here expires 60 days after it is made, whereas the real class takes its expiry
     * from the login.
     */
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    Set<String> getPermissions() {
        return permissions;
    }
}
