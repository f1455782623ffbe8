/*
 * Static factory for the privacy server's POST requests; it only builds them and leaves sending to
 * the caller.
 */
package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

/**
 * Requests to the privacy server (the base URL given to FPPrivacy.attach); the answers are plain
 * JSON.
 */
public final class DeleteAccountAPI {

    /**
     * Not instantiable; only the static builder is meant to be used.
     */
    private DeleteAccountAPI() {
    }

    /**
     * A POST of body as JSON to the attached base URL with path appended.
     */
    public static FunRequest buildAccountRequest(String path, JSONObject body) {
        // The URL is plain concatenation, so path needs its own leading slash unless mBaseUrl ends
        // with one, and mBaseUrl is read at each call, so it must be set before building; the
        // timeout is 5000 ms.
        return new FunRequest.Builder()
                .url(PrivacyInternal.Impl.mBaseUrl + path)
                .post(FunRequestBody.createJsonBody(body.toString()))
                .timeout(5 * 1000)
                .build();
    }
}
