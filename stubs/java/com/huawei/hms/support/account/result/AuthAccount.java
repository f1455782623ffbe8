// Stand-in for the Huawei HMS Account SDK, for the example and tests; not the real SDK.
// An account made by the stand-in sign-in: a generated union id and name, and the email and ID token (an
// unsigned "alg":"none" JWT) only when the params asked for them.
package com.huawei.hms.support.account.result;

import android.util.Base64;

import com.huawei.hms.support.account.request.AccountAuthParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthAccount {
    private final String unionId;
    private final String displayName;
    private final String email;
    private final String idToken;

    public AuthAccount(AccountAuthParams params) {
        // A new random union id is made on every sign-in, so signing in again after signOut gives
        // a different user; the real union id stays the same for the same user.
        unionId = UUID.randomUUID().toString().replace("-", "");
        displayName = "Huawei User " + unionId.substring(0, 8);
        email = params.email ? "user." + unionId.substring(0, 8) + "@example.com" : null;
        idToken = params.idToken ? idToken() : null;
    }

    private String idToken() {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://accounts.huawei.com").put("sub", unionId)
                    .put("iat", now).put("exp", now + 3600);
            if (email != null) {
                claims.put("email", email);
            }
            return encode(new JSONObject().put("alg", "none").put("typ", "JWT")) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject part) {
        return Base64.encodeToString(part.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getUnionId() {
        return unionId;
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
