/*
 * Holds settings as public mutable fields with no methods, so callers read and write each value
 * directly with no checks.
 */
package com.obterex.sdk.fpx.obterex;

public class Config {
    public String packageId;
    public int subjectId;
    public String passportUrl;
    public String lang;
    public String channelId;
    public String lineChannelId;
    public String subChannelId;
    public String twitterKey;
    public String twitterSecret;
    /**
     * Starts as "v1"; fields without an initializer start at null, 0 or false.
     */
    public String apiVersion = "v1";
    public String apiIV = null;
    /**
     * Kept beside the String apiIV; both start null and nothing here derives one from the other.
     */
    public byte[] fpxApiIV = null;
    public String apiKey;
    public String appSecret;
    public String riskSMAppId;
    public String rishSMOrganization;
    public String smVAppId;
    public String smVOrganization;
    public String helpCenterUrl;
    public String helpCenterSecretKey;
    public String helpCenterAppId;
    public boolean isSadnbox;
    /**
     * Starts at 1, unlike the other int settings, which start at 0.
     */
    public int isOpenLoginToast = 1;
    public String useHuaweiLogin;
    public int isShowStartNewGameBtn;
    public int isOpenQuickLogin;
    public int isShowDeleteBtn;
    public String fpxServerUrl;
    public String fpxAppId;
    public String fpxAppSecret;
    public String fpxApiKey;
    public String googleClientId;

}
