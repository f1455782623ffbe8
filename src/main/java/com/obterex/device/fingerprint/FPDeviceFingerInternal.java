/*
 * Singleton that gets a device token from the SmAntiFraud SDK, exchanges it at the configured
 * private host for a device id, and passes both values to registered callbacks and to FunDevice.
 * initDeviceFinger adds the first callback and optionally starts OAID retrieval on a background
 * thread. It then configures SmAntiFraud from the JSON config, replays any token and id cached in
 * shared preferences, and registers a server callback before creating the SDK. When a token
 * arrives, callbackDeviceToken publishes it and decDeviceToken posts it to the host; a successful
 * reply stores the id in preferences and publishes it. registerCallback adds later listeners and
 * replays the known values to them at once.
 */
package com.obterex.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

enum FPDeviceFingerInternal {
    INSTANCE;

    /**
     * Listeners added by initDeviceFinger or registerCallback. Both publish methods notify every
     * entry, and nothing in this class removes entries.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();
    private String mDeviceId;
    private String mDeviceToken;
    /**
     * Base URL from smPrivateHost, used for the SDK endpoints and for the token exchange in
     * decDeviceToken.
     */
    private String fPHost;
    private String smAppId;

    public void initDeviceFinger(String config, DeviceFingerCallback call) {
        deviceFingerCallbackList.add(call);
        // The native library is loaded only when the OAID classes are present. Any Throwable,
        // including a link error, is logged and the rest of init continues.
        if (FPCheckClass.isOaidExist()) {
            try {
                System.loadLibrary("msaoaidsec");
                initOaid();
            } catch (Throwable e) {
                FunLog.w("load oaid msaoaidsec failed");
            }
        }
        try {
            final SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
            // optString returns an empty string for a missing key, so absent settings reach
            // SmOption as empty strings.
            JSONObject configJson = FunJson.toJObject(config);
            String mSMORG = configJson.optString("smOrganization");
            String smAppkey = configJson.optString("smAppId");
            String mPublicKey = configJson.optString("smPublicKey");
            fPHost = configJson.optString("smPrivateHost");
            smAppId = smAppkey;
            smOption.setOrganization(mSMORG);
            smOption.setAppId(smAppkey);
            smOption.setPublicKey(mPublicKey);
            // The upload and cloud config URLs are overridden only when a host is given; for
            // example, host h gives h/deviceprofile/v4 and h/v3/cloudconf.
            if (!TextUtils.isEmpty(fPHost)) {
                smOption.setUrl(fPHost + "/deviceprofile/v4");
                smOption.setConfUrl(fPHost + "/v3/cloudconf");
            }

            // Values cached by earlier runs are published to the listeners at once, before the SDK
            // produces fresh ones.
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            if (!TextUtils.isEmpty(mDeviceToken)) {
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }
            // On success the token is published first and then exchanged for a device id; errors
            // are only logged.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；" + deviceToken);
                }

                @Override
                public void onError(int erCode) {
                    FunLog.d("sm deviceToken 获取失败：" + erCode);
                }
            });

            SmAntiFraud.create(FunSdk.getActivity(), smOption);
        } catch (Exception e) {
            // Failures anywhere above, including config parsing and SDK creation, are only logged,
            // and callers get no error callback.
            FunLog.d("initDeviceFingerConf error:" + e.toString());
        }
    }

    public void initOaid() {

        // Runs on a background thread, so reading the certificate asset and setting up the SDK
        // stay off the caller's thread; failures are logged there.
        ThreadUtil.exec(() -> {
            try {
                // If reading the asset fails, loadPemFromAssetFile returns an empty string and
                // that is passed on as the certificate.
                MdidSdkHelper.InitCert(FunSdk.getAppContext(),
                        loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem"));
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, true, true, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(IdSupplier idSupplier) {
                        String oaid = idSupplier.getOAID();
                        FunLog.d("FPDeviceFinger--> oaid = " + oaid);
                        // The OAID goes to FunDevice only, not to the device-finger callbacks.
                        FunDevice.setOaid(oaid);
                    }
                });
            } catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }
        });
    }

    /**
     * A late listener receives the current id and token immediately, and later updates through the
     * list.
     */
    public void registerCallback(DeviceFingerCallback call) {
        deviceFingerCallbackList.add(call);
        if (!TextUtils.isEmpty(mDeviceId)) {
            call.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            call.onDeviceToken(mDeviceToken);
        }
    }

    public String getFpDeviceId() {
        return mDeviceId;
    }

    /**
     * Posts app_id, device_token_type set to sm, and the token as JSON to fPHost/decdevicetoken;
     * the response is delivered on the UI thread.
     */
    private void decDeviceToken(String deviceToken) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "app_id", smAppId);
        FunJson.put(json, "device_token_type", "sm");
        FunJson.put(json, "fp_device_token", deviceToken);

        FunRequestBody postData = FunRequestBody.createJsonBody(json.toString());
        FunRequest request = new FunRequest.Builder().post(postData).url(fPHost + "/decdevicetoken").toUIThread().build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject object = response.bodyJson();
                FunLog.d("getDeviceId response: " + object);
                try {
                    // A missing code defaults to -1, so only an explicit 0 counts as success. An
                    // empty fp_device_id is ignored and the cached id stays as it was.
                    int code = object.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = object.optJSONObject("data");
                        String fpDeviceId = FunJson.optString(data, "fp_device_id", "");
                        if (!TextUtils.isEmpty(fpDeviceId)) {
                            // Saved before publishing so the next initDeviceFinger can replay it
                            // from preferences.
                            FunSPref.putStr(FunSdk.getAppContext(), "fp_device_id_sp", fpDeviceId);
                            callbackDeviceId(fpDeviceId);
                        }
                    } else {
                        FunLog.d("decDeviceToken fail:" + code);
                    }
                } catch (Exception e) {
                    FunLog.d("decDeviceToken exception:", e);
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.d("decDeviceToken onFailure :" + ex.toString());
            }
        });
    }

    private void callbackDeviceToken(String deviceToken) {
        // Stored so registerCallback can replay it; then every listener is notified and FunDevice
        // receives the value.
        this.mDeviceToken = deviceToken;
        for (DeviceFingerCallback call : deviceFingerCallbackList) {
            call.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(deviceToken);
    }

    private void callbackDeviceId(String deviceId) {
        // Follows the same pattern as the token; getFpDeviceId returns this stored value.
        mDeviceId = deviceId;
        for (DeviceFingerCallback call : deviceFingerCallbackList) {
            call.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(deviceId);
    }

    // 读取pem文件
    public static String loadPemFromAssetFile(Context ctx, String assetsCerName) {
        // Reads the asset line by line and rejoins the lines with '\n', so a non-empty result
        // always ends with a newline; on IOException it returns an empty string.
        try {
            InputStream is = ctx.getAssets().open(assetsCerName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            FunLog.d("FPDeviceFinger loadPemFromAssetFile failed:", e);
        }
        return "";
    }

}
