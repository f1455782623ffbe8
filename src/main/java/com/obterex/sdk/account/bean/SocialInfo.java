/*
 * Holds the id, token, name and email of a social-platform account plus its raw JSON, exposed only
 * through plain setters and getters with no checks.
 */
package com.obterex.sdk.account.bean;

import org.json.JSONObject;

public class SocialInfo {
    private String socialId;
    private String socialToken;
    private String socialName;
    private String socialEmail;

    /**
     * Kept as the same JSONObject instance that was passed in, so later changes the caller makes
     * to it show through getSocialData.
     */
    private JSONObject socialData;

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public String getSocialName() {
        return socialName;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public JSONObject getSocialData() {
        return socialData;
    }

    public void setSocialData(JSONObject socialData) {
        this.socialData = socialData;
    }
}
