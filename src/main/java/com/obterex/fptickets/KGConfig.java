/*
 * Holds the help-center settings and player context that the request and URL code read, and builds
 * the help-center page URL from them. parseConfig fills the server and app fields from JSON. The
 * role, account, server, scene, entrance, payment and track fields are public and not set by
 * parseConfig. getHelpCenterUrl joins these fields with device details, gathered at call time,
 * into a query on a path chosen by entrance.
 */
package com.obterex.fptickets;

import android.net.Uri;
import android.os.Build;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.fptickets.utils.DeviceData;

import java.util.Locale;

import org.json.JSONObject;

public class KGConfig {

    public String apiAppId;

    public String appId;
    public String lang;

    /**
     * -1 marks an unset scene. The notice request sends 1 in its place, but getHelpCenterUrl
     * passes -1 through unchanged.
     */
    public int scene = -1;
    public double payAmount = 0d;

    public String baseUrl;
    public String channel;
    public String subchannel;
    public String roleId;
    public String roleName;
    public String accountId;
    public String serverId;
    public String os;
    public String secretKey;
    public int entrance;
    public String biTrackKey;
    public String jsonData;
    public String packageId;

    public String avatar;
    private static final int RANDOM_NUMBER = 87654321;


    /**
     * Role, account and server start as empty strings rather than null, so they can go into bodies
     * and queries before a role is known.
     */
    public KGConfig() {
        roleId = "";
        roleName = "";
        accountId = "";
        serverId = "";
        os = "android";
    }

    /**
     * Missing keys fall back to empty strings, and lang falls back to "en". Fields not read here
     * keep their current values.
     */
    public void parseConfig(JSONObject config) {
        baseUrl = config.optString("baseUrl");
        apiAppId = config.optString("apiAppId", "");
        secretKey = config.optString("apiSecretKey", "");
        appId = config.optString("appId", "");
        channel = config.optString("channel", "");
        subchannel = config.optString("subchannel", "");
        packageId = config.optString("packageId", "");
        lang = config.optString("lang", "en");

    }

    /**
     * Each call returns a new MD5 of the constant, the channel and the current time, so calls in
     * different milliseconds differ. getHelpCenterUrl reads the biTrackKey field instead of
     * calling this method.
     */
    public String getBiTrackKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(RANDOM_NUMBER).append(channel).append(System.currentTimeMillis());
        return FunEncrypt.md5(stringBuilder.toString());
    }

    public String getHelpCenterUrl() {

        String path;
        // entrance 1 opens smart, 2 opens history, and any other value, including the default 0,
        // opens tickets.
        if (entrance == 1) {
            path = "smart";
        } else if (entrance == 2) {
            path = "history";
        } else {
            path = "tickets";
        }

        String baseUrl = this.baseUrl;
        // A slash is added only when missing, so a base of X and a base of X/ both give X/tickets.
        if (!this.baseUrl.endsWith("/")) {
            baseUrl = this.baseUrl + "/" + path;
        } else {
            baseUrl = this.baseUrl + path;
        }

        // Uri.Builder percent-encodes each appended value, so role names or JSON text can contain
        // reserved characters.
        Uri.Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        long ts = System.currentTimeMillis();
        urlBuilder.appendQueryParameter("fpx_app_id", appId);
        urlBuilder.appendQueryParameter("channel", channel);
        urlBuilder.appendQueryParameter("subchannel", subchannel);
        urlBuilder.appendQueryParameter("packageId", packageId);
        urlBuilder.appendQueryParameter("lang", lang);
        urlBuilder.appendQueryParameter("os", os);
        urlBuilder.appendQueryParameter("sdk_version", sdkVersion());
        urlBuilder.appendQueryParameter("app_version", DeviceData.getVersionName());
        urlBuilder.appendQueryParameter("os_version", Build.VERSION.RELEASE);
        urlBuilder.appendQueryParameter("device_type", Build.MANUFACTURER + "-" + Build.MODEL);
        urlBuilder.appendQueryParameter("rom_gb", String.valueOf(DeviceData.getRomGB()));
        urlBuilder.appendQueryParameter("remain_rom", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));
        urlBuilder.appendQueryParameter("ram_mb", String.valueOf(DeviceData.getRamMB()));
        urlBuilder.appendQueryParameter("network_info", DeviceData.getNetworkType());
        urlBuilder.appendQueryParameter("country_code", Locale.getDefault().getCountry());
        urlBuilder.appendQueryParameter("device_id", DeviceUtils.getAndroidId());
        urlBuilder.appendQueryParameter("track_key", biTrackKey);

        urlBuilder.appendQueryParameter("role_id", roleId);
        urlBuilder.appendQueryParameter("role_name", roleName);
        urlBuilder.appendQueryParameter("account_id", accountId);
        urlBuilder.appendQueryParameter("sid", serverId);
        urlBuilder.appendQueryParameter("ts", String.valueOf(ts));
        urlBuilder.appendQueryParameter("scene", String.valueOf(scene));
        // String.valueOf on a double always has a decimal part, so the default amount appears as
        // 0.0.
        urlBuilder.appendQueryParameter("pay_amount", String.valueOf(payAmount));
        urlBuilder.appendQueryParameter("json_data", jsonData);
        return urlBuilder.build().toString();
    }

    public String sdkVersion() {
        return "2.1.0";
    }
}
