/*
 * Holds the settings for an avatar upload request and turns them into the three values the request
 * needs: the endpoint URL, an MD5 signature and a JSON payload string. Callers fill the public
 * fields of Config and then call uploadAvatar, author and payload, which each read those fields.
 * Callback reports a result as a success flag, a numeric code and a message.
 */
package com.obterex.sdk.upload.avatar;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public final class Avatar {

    public interface Callback {
        void onResult(boolean success, int code, String message);
    }

    public static class Config {
        // params
        public String baseUrl;
        public String appId;
        public String appKey;
        public String accountId;
        public String channelId;
        public String roleId;
        public String serverId;
        public String payload;
        // review
        public int level;
        public double payment;
        public boolean isManualReview;

        public String uploadAvatar() {
            StringBuilder builder = new StringBuilder(baseUrl);
            if (baseUrl != null && baseUrl.endsWith("/")) {
                builder.append("api/upload/avatar");
            } else {
                builder.append("/api/upload/avatar");
            }

            return builder.toString();
        }

        /**
         * The signature is the MD5 of "app_id=<appId>&timestamp=<timestamp>&app_key=<appKey>" in
         * exactly this field order; any change to order or separators changes the hash.
         */
        public String author(long timestamp) {
            // For example, appId "a", timestamp 1 and appKey "k" hash the string
            // "app_id=a&timestamp=1&app_key=k"; a null field is written as the text "null".
            String origin = "app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + appKey;
            return FunEncrypt.md5(origin);
        }

        /**
         * Review fields are added only when isManualReview is set, and game_data only when payload
         * is non-empty; when neither applies the result is "{}" rather than null.
         */
        public String payload() {
            JSONObject object = null;
            if (isManualReview) {
                object = new JSONObject();
                FunJson.put(object, "level", level);
                // The cast drops the fraction, so a payment of 9.99 is sent as 9.
                FunJson.put(object, "payment", (int) payment);
            }

            if (!TextUtils.isEmpty(payload)) {
                if (object == null) {
                    object = new JSONObject();
                }
                FunJson.put(object, "game_data", payload);
            }

            return object == null ? "{}" : object.toString();
        }

        @Override
        public String toString() {
            return "Config{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", accountId='" + accountId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", payload='" + payload + '\'' +
                    ", level=" + level +
                    ", payment=" + payment +
                    ", isManualReview=" + isManualReview +
                    '}';
        }
    }

}
