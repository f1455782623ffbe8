/*
 * Holds account configuration: app credentials and server address for two backends, feature
 * switches, device identity, region, privacy consent and per-platform social settings as JSON.
 * Fields are public and filled in directly. merge lays a second instance over this one field by
 * field. The privacy methods set the consent flag either outright or from the region.
 */
package com.obterex.sdk.account;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FPInfo {
    public String AppId;
    public String AppSecret;
    public String ApiKey;
    public byte[] ApiIV;
    /**
     * Stays "v1" unless assigned directly, because merge never copies it.
     */
    public String ApiVersion = "v1";
    public String ServerUrl;
    /**
     * Each switch starts off, and merge can only turn switches on.
     */
    public boolean isOpenSwitch = false;
    public boolean isOpenGuest = false;
    public boolean isOpenQuickLogin = false;
    public boolean isFromFPXSDK = false;//是否从FPX SDK 接入的
    public boolean isDeleteAccountEnable = false;
    public boolean isShowDeleteBtn = false;
    public boolean isShowStartNewGameBtn = false;
    /**
     * 0 means unset: merge ignores a source whose subjectId is 0.
     */
    public int subjectId = 0;

    public String lang;
    public String googleClientId;
    public String SmVOrganization;
    public String SmVAppid;

    public String fpDeviceId;
    public String fpDeviceToken;
    /**
     * Defaults to GLOBAL, the one area for which restoreAgreePrivacy grants consent.
     */
    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL ;
    /**
     * Changed only by agreePrivacy, restoreAgreePrivacy or direct assignment; merge leaves it
     * alone.
     */
    public boolean isDefaultPrivacyAgree = false;

    public boolean isSandbox = false;

    /**
     * Starts as an empty map; merge adds the other instance's entries to it.
     */
    public Map<String, JSONObject> socialConfig = new HashMap<>();


    public String fpxAppId;
    public String fpxAppSecret;
    public String fpxApiKey;
    public byte[] fpxApiIV ;
    public String fpxServerUrl ;
    public String channelId;
    public String packageId;
    public String riskSMAppId;
    public String rishSMOrganization;
    public String subChannelId;

    public String richAuthId;


    /**
     * Grants privacy consent whatever the region.
     */
    public void agreePrivacy(){
        isDefaultPrivacyAgree = true;
    }

    /**
     * Resets consent from the region: granted for GLOBAL and withheld for any other area.
     */
    public void restoreAgreePrivacy(){
        if(gameArea == FPAccountAreaEnum.GLOBAL){
            isDefaultPrivacyAgree = true;
        }else {
            isDefaultPrivacyAgree = false;
        }
    }


    /**
     * Copies values from fpInfo onto this object only where the source has something to give. A
     * string wins only when it is non-null and non-empty. A boolean flag can only switch on. An IV
     * byte array wins only when it is longer than 8 bytes, subjectId only when it is non-zero, and
     * gameArea only when it is non-null. Fields the source leaves unset keep this object's values.
     * fpInfo must not be null. ApiVersion and isDefaultPrivacyAgree are never copied.
     */
    public void merge(FPInfo fpInfo) {

        if (fpInfo.AppId != null && !fpInfo.AppId.isEmpty()) {
            this.AppId = fpInfo.AppId;
        }
        if (fpInfo.AppSecret != null && !fpInfo.AppSecret.isEmpty()) {
            this.AppSecret = fpInfo.AppSecret;
        }
        if (fpInfo.ApiKey != null && !fpInfo.ApiKey.isEmpty()) {
            this.ApiKey = fpInfo.ApiKey;
        }

        // A false flag in the source counts as unset. For example, this.isOpenGuest true merged
        // with a source value of false stays true.
        if (fpInfo.isOpenSwitch) {
            this.isOpenSwitch = true;
        }
        if (fpInfo.isOpenGuest) {
            this.isOpenGuest = true;
        }
        if (fpInfo.isFromFPXSDK) {
            this.isFromFPXSDK = true;
        }
        if (fpInfo.isOpenQuickLogin) {
            this.isOpenQuickLogin = true;
        }
        if (fpInfo.isDeleteAccountEnable) {
            this.isDeleteAccountEnable = true;
        }
        if (fpInfo.isOpenQuickLogin) {
            this.isOpenQuickLogin = true;
        }
        if (fpInfo.ServerUrl != null && !fpInfo.ServerUrl.isEmpty()) {
            this.ServerUrl = fpInfo.ServerUrl;
        }
        if (fpInfo.lang != null && !fpInfo.lang.isEmpty()) {
            this.lang = fpInfo.lang;
        }
        if (fpInfo.googleClientId != null && !fpInfo.googleClientId.isEmpty()) {
            this.googleClientId = fpInfo.googleClientId;
        }
        if (fpInfo.SmVOrganization != null && !fpInfo.SmVOrganization.isEmpty()) {
            this.SmVOrganization = fpInfo.SmVOrganization;
        }
        if (fpInfo.SmVAppid != null && !fpInfo.SmVAppid.isEmpty()) {
            this.SmVAppid = fpInfo.SmVAppid;
        }

        if (fpInfo.fpDeviceId != null && !fpInfo.fpDeviceId.isEmpty()) {
            this.fpDeviceId = fpInfo.fpDeviceId;
        }
        if (fpInfo.fpDeviceToken != null && !fpInfo.fpDeviceToken.isEmpty()) {
            this.fpDeviceToken = fpInfo.fpDeviceToken;
        }
        // Any non-null area replaces this one, and a null source area keeps the current value.
        if (fpInfo.gameArea != null && this.gameArea != fpInfo.gameArea) {
            this.gameArea = fpInfo.gameArea;
        }
        // A 16-byte IV replaces this one; an IV of 8 bytes or fewer, or null, is ignored. The fpx
        // IV below follows the same rule.
        if (fpInfo.ApiIV != null && fpInfo.ApiIV.length > 8) {
            this.ApiIV = fpInfo.ApiIV;
        }


        if (fpInfo.fpxAppId != null && !fpInfo.fpxAppId.isEmpty()) {
            this.fpxAppId = fpInfo.fpxAppId;
        }
        if (fpInfo.fpxAppSecret != null && !fpInfo.fpxAppSecret.isEmpty()) {
            this.fpxAppSecret = fpInfo.fpxAppSecret;
        }
        if (fpInfo.fpxApiKey != null && !fpInfo.fpxApiKey.isEmpty()) {
            this.fpxApiKey = fpInfo.fpxApiKey;
        }
        if (fpInfo.fpxApiIV != null && fpInfo.fpxApiIV.length > 8) {
            this.fpxApiIV = fpInfo.fpxApiIV;
        }
        if (fpInfo.fpxServerUrl != null && !fpInfo.fpxServerUrl.isEmpty()) {
            this.fpxServerUrl = fpInfo.fpxServerUrl;
        }
        if (fpInfo.channelId != null && !fpInfo.channelId.isEmpty()) {
            this.channelId = fpInfo.channelId;
        }
        if (fpInfo.packageId != null && !fpInfo.packageId.isEmpty()) {
            this.packageId = fpInfo.packageId;
        }
        if (fpInfo.riskSMAppId != null && !fpInfo.riskSMAppId.isEmpty()) {
            this.riskSMAppId = fpInfo.riskSMAppId;
        }
        if (fpInfo.rishSMOrganization != null && !fpInfo.rishSMOrganization.isEmpty()) {
            this.rishSMOrganization = fpInfo.rishSMOrganization;
        }
        if (fpInfo.isShowDeleteBtn) {
            this.isShowDeleteBtn = true;
        }

        if (fpInfo.isShowStartNewGameBtn) {
            this.isShowStartNewGameBtn = true;
        }
        if (fpInfo.isSandbox) {
            this.isSandbox = true;
        }

        // Source entries overwrite keys of the same name here, and keys found only in this map are
        // kept. A null source map makes putAll throw.
        this.socialConfig.putAll(fpInfo.socialConfig);

        if (fpInfo.packageId != null && !fpInfo.packageId.isEmpty()) {
            this.packageId = fpInfo.packageId;
        }

        // A zero subjectId in the source leaves this value as it is, so merging can never reset it
        // to 0.
        if ( fpInfo.subjectId != 0) {
            this.subjectId = fpInfo.subjectId;
        }
        if (fpInfo.subChannelId != null && !fpInfo.subChannelId.isEmpty()) {
            this.subChannelId = fpInfo.subChannelId;
        }

        if (fpInfo.richAuthId != null && !fpInfo.richAuthId.isEmpty()) {
            this.richAuthId = fpInfo.richAuthId;
        }
    }


    @Override
    public String toString() {
        // Byte arrays print as lists of numbers through Arrays.toString, and null fields print as
        // null.
        return "FPInfo{" +
                "AppId='" + AppId + '\'' +
                ", AppSecret='" + AppSecret + '\'' +
                ", ApiKey='" + ApiKey + '\'' +
                ", ApiIV=" + Arrays.toString(ApiIV) +
                ", ApiVersion='" + ApiVersion + '\'' +
                ", ServerUrl='" + ServerUrl + '\'' +
                ", lang='" + lang + '\'' +
                ", SmVOrganization='" + SmVOrganization + '\'' +
                ", SmVAppid='" + SmVAppid + '\'' +
                ", fpDeviceId='" + fpDeviceId + '\'' +
                ", fpDeviceToken='" + fpDeviceToken + '\'' +
                ", gameArea=" + gameArea +
                ", packageId=" + packageId +
                ", isDefaultPrivacyAgree=" + isDefaultPrivacyAgree +
                ", fpxAppId=" + fpxAppId +
                ", fpxAppSecret=" + fpxAppSecret +
                ", fpxApiKey=" + fpxApiKey +
                ", fpxApiIV=" + Arrays.toString(fpxApiIV) +
                ", fpxServerUrl=" + fpxServerUrl+
                ", channelId=" + channelId+
                ", packageId=" + packageId+
                ", riskSMAppId=" + riskSMAppId+
                ", rishSMOrganization=" + rishSMOrganization+
                ", isShowDeleteBtn=" + isShowDeleteBtn+
                ", isShowStartNewGameBtn=" + isShowStartNewGameBtn+
                ", subjectId=" + subjectId+
                ", subChannelId=" + subChannelId+
                ", richAuthAppid=" + richAuthId+
                '}';
    }


}
