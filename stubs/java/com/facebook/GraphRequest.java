// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
// The "me" request answers, on the main thread as the real one does, with the user's id and the fields asked
// for: a name made from the user id, and an email only when the token holds the "email" permission.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, where the real SDK returns a GraphRequestAsyncTask; no request leaves
     * the device, and the GraphResponse passed on carries nothing, unlike the real one holding the
     * JSON and any error.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = me();
            callback.onCompleted(me, new GraphResponse());
        });
    }

    private JSONObject me() {
        String userId = accessToken.getUserId();
        JSONObject me = new JSONObject();
        try {
            me.put("id", userId);
            for (String field : parameters.getString("fields", "").split(",")) {
                if (field.trim().equals("name")) {
                    me.put("name", "Facebook User " + userId.substring(0, 8));
                } else if (field.trim().equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", "user." + userId.substring(0, 8) + "@example.com");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
