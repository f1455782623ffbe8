// Stand-in for the Google Sign-In SDK, for the example and tests; not the real SDK.
// An account made by the stand-in sign-in: a generated user id, and only the fields the options asked for.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final long expirationTimeSecs;

    GoogleSignInAccount(GoogleSignInOptions options) {
        String userId = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        id = options.id ? userId : null;
        displayName = options.profile ? "Google User " + userId.substring(0, 8) : null;
        email = options.email ? "user." + userId.substring(0, 8) + "@example.com" : null;
        expirationTimeSecs = now + 3600;
        idToken = options.serverClientId == null ? null : idToken(options.serverClientId, userId, now);
    }

    /** An unsigned ("alg":"none") JWT for the server client id the app asked a token for. */
    private String idToken(String audience, String subject, long now) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            // Only these claims are set; a real Google ID token also carries azp and, by scope,
            // email_verified, name and picture, and is signed with Google's keys, so a server
            // checking signatures rejects this one.
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                    .put("sub", subject).put("iat", now).put("exp", expirationTimeSecs);
            if (email != null) {
                claims.put("email", email);
            }
            return encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject part) {
        return Base64.encodeToString(part.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** As in the real SDK: expired five minutes before the ID token's expiry. */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirationTimeSecs - 300;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
