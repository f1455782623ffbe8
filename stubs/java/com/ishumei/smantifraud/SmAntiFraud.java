// Stand-in for the anti-fraud SDK (SmAntiFraud), for the example and tests; not the real SDK.
// create() makes a device token on the device, keeps it, and passes it to the server-id callback.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SmAntiFraud {
    private static final String PREF = "smantifraud_stand_in";
    private static final String KEY_TOKEN = "device_token";
    private static IServerSmidCallback sServerIdCallback;

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private String url;
        private String confUrl;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int code);
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sServerIdCallback = callback;
    }

    /** Generates the device token once per install (kept in SharedPreferences) and reports it. */
    public static void create(Context context, SmOption option) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "SM" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        System.out.println("[SmAntiFraud stand-in] create org=" + option.organization + " appId=" + option.appId + " token=" + token);
        if (sServerIdCallback != null) {
            sServerIdCallback.onSuccess(token);
        }
    }
}
