/*
 * Supplies device and install identifiers for the SDK. The md5 device id, the raw device UUID and
 * the player UUID are created lazily on first read, written through FunSPref.putSync using
 * FunSdk's app context, and read back from there on later calls. The OAID is cached in a static
 * field and also written through FunSPref. The remaining ids and the ad package label live only in
 * static fields and read as "" until set. Their setters ignore null or empty input, so once a
 * value is set it cannot be cleared.
 */
package com.milavia.sdk.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

import org.json.JSONObject;

public final class FunDevice {

    /**
     * md5的设备ID
     *
     * @return 设备ID
     */
    private static final String KEY_DEVICE_ID = "FP_SDK__DEVICE_ID";

    /**
     * When nothing is stored, this hashes a fresh random UUID with MD5 and saves the result
     * synchronously, so later reads return the stored value instead of generating a new one.
     */
    public static String getDeviceId() {
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private static final String KEY_DEVICE_UUID = "FP_SDK__DEVICE_UUID";

    /**
     * no md5 的设备ID
     *
     * @return 设备ID
     */
    public static String getDeviceUUID() {
        String uuid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * 重新生成device uuid
     */
    public static void resetDeviceUUID() {
        // Writes a fresh UUID unconditionally. Only the raw UUID key changes, and the md5 id from
        // getDeviceId keeps its stored value.
        String uuid = UUID.randomUUID().toString();
        FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
    }

    private static final String KEY_PLAYER_UUID = "FP_SDK__PLAYER_UUID";

    /**
     * 获取player uuid，没有时生成并保存
     */
    public static String getPlayerUUID() {
        String uuid = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, uuid);
        }
        return uuid;
    }

    public static void resetPlayerUUID() {
        // Replaces the player UUID unconditionally, so the next getPlayerUUID returns this new
        // value.
        FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, UUID.randomUUID().toString());
    }

    public static String obtainApiDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        FunJson.put(deviceInfo, "os", "android");
        return deviceInfo.toString();
    }

    /**
     * 设备 ID
     *
     * @return 设备 ID
     */
    private static String sFpDeviceId;

    public static String getFpDeviceId() {
        // Returns "" until setFpDeviceId has stored a non-empty value. The value is kept in memory
        // only.
        return TextUtils.isEmpty(sFpDeviceId) ? "" : sFpDeviceId;
    }

    public static void setFpDeviceId(String fpDeviceId) {
        if (!TextUtils.isEmpty(fpDeviceId)) {
            sFpDeviceId = fpDeviceId;
        }
    }

    /**
     * OAID
     *
     * @return OAID
     */
    private static String sOaid;
    private static final String KEY_DEVICE_OAID = "KEY_DEVICE_OAID";

    public static String getOaid() {
        // An empty cache falls back to the value saved by setOaid. While nothing is saved, the
        // lookup repeats on every call.
        if (null == sOaid || TextUtils.isEmpty(sOaid)) {
            sOaid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_OAID, "");
        }
        return TextUtils.isEmpty(sOaid) ? "" : sOaid;
    }

    public static void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            sOaid = oaid;
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_OAID, sOaid);
        }
    }

    /**
     * Fp Device Token
     *
     * @return 设备Token
     */
    private static String sFpDeviceToken;

    public static String getFpDeviceToken() {
        return TextUtils.isEmpty(sFpDeviceToken) ? "" : sFpDeviceToken;
    }

    public static void setFpDeviceToken(String fpDeviceToken) {
        if (!TextUtils.isEmpty(fpDeviceToken)) {
            sFpDeviceToken = fpDeviceToken;
        }
    }

    /**
     * 设备型号
     *
     * @return 设备型号
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * AppsflyerId
     *
     * @return AppsflyerId
     */
    private static String sAppsflyerId;

    public static void setAppsflyerId(String id) {
        if (!TextUtils.isEmpty(id)) {
            sAppsflyerId = id;
        }
    }

    public static String getAppsflyerId() {
        // A null check is enough here, because setAppsflyerId never stores an empty string. The
        // same holds for the app instance id and the ad package label.
        return null == sAppsflyerId ? "" : sAppsflyerId;
    }

    /**
     * App实例ID
     *
     * @return App实例ID
     */
    private static String sAppInstanceId;

    public static String getAppInstanceId() {
        return null == sAppInstanceId ? "" : sAppInstanceId;
    }

    public static void setAppInstanceId(String id) {
        if (!TextUtils.isEmpty(id)) {
            sAppInstanceId = id;
        }
    }

    private static String sAdPackageLabel;

    public static void setAdPackageLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            sAdPackageLabel = label;
        }
    }

    public static String getAdPackageLabel() {
        return null == sAdPackageLabel ? "" : sAdPackageLabel;
    }
}
