/*
 * Sends analytics events to an external test tool through a content provider at a fixed URI, but
 * only after a probe shows that provider can be reached. init stores the application context and
 * runs the probe. Each testToolType overload repeats the check and narrows to the eight-argument
 * form, which fills in defaults, builds a JSON payload and inserts it along with metadata columns.
 * The probe result, Android ID and version name are cached on the one shared instance. Without a
 * prior init, the probe fails and nothing is sent.
 */
package com.obterex.sdk.bi.test;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * BiTest
 */

public class BiTest {

    public static final String PLATFORM_AF = "appsflyer";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_FIREBASE = "firebase";
    public static final String PLATFORM_KG = "kg_logagent";
    public static final String PLATFORM_PZ = "pz_logagent";
    public static final String PLATFORM_FPX = "fpx_logagent";
    public static final String PLATFORM_DW = "dw_logagent";

    public static final String TYPE_AD = "ad";
    public static final String TYPE_BI = "bi";


    private static BiTest test;
    private static final Uri URI;

    static {
        // Runs once at class load: it logs the module's build identifiers and builds the URI used
        // by both the probe and the insert.
        Log.d("F+Version", "module: " + "fp.bi-test" + " * fpxVer: " + "1.7.0"
                + " * sdkVer: " + "2.0.0" + '#' + "8d9dcf74526a32c11dab99fd624bfb91adb7eea4");
        URI = Uri.parse("content://funsdk.bi.test");
    }


    private String androidId = "unknown";
    private String versionName = "unknown";
    private Context context;
    private boolean hasTestApp;

    private BiTest() {
    }

    public static synchronized BiTest getInstance() {
        BiTest biTest;
        if (test == null) {
            test = new BiTest();
        }
        biTest = test;
        return biTest;
    }

    public void init(Context ctx) {
        if (ctx != null) {
            // Only the first non-null context is kept; later calls just re-run the probe.
            if (this.context == null) {
                this.context = ctx.getApplicationContext();
            }
        }

        // check test app
        checkHasTestApp();
    }

    public void testToolType(String type, String platform, String event, Object body) {
        if (!checkHasTestApp()) {
            return;
        }

        testToolType(type, platform, event, body, null);
    }

    public void testToolType(String type, String platform, String event, Object body, String deviceId) {
        if (!checkHasTestApp()) {
            return;
        }

        testToolType(type, platform, event, 0, body, null, deviceId, null);
    }

    public void testToolType(String type, String platform, String event, long eventTsMs, Object body,String dvcId) {
        if (!checkHasTestApp()) {
            return;
        }

        testToolType(type, platform, event, eventTsMs, body, null, dvcId,null);
    }

    /**
     * Sends the event as JSON to the test app's content provider.
     */
    public void testToolType(String type, String platform, String event, long eventTsMs, Object body, String customInfo, String dvcId, String dataVersion) {
        if (!checkHasTestApp()) {
            return;
        }

        // Any non-positive timestamp, such as the 0 passed by the shorter overloads, becomes the
        // current time. An empty device ID falls back to the Android ID, and an empty data version
        // falls back to "1.0".
        if (eventTsMs <= 0) {
            eventTsMs = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(dvcId)) {
            dvcId = getAndroidId();
        }

        if (TextUtils.isEmpty(dataVersion)) {
            dataVersion = "1.0";
        }


        try {
            ContentValues values = new ContentValues();

            JSONObject json = null;
            String packageName = this.context.getPackageName();
            // putJson creates the object on its first call. putOpt skips null values, so a null
            // body or customInfo is left out of the payload.
            json = putJson(json, "bundle_id", packageName);
            json = putJson(json, "platform", platform);
            json = putJson(json, "type", type);
            json = putJson(json, "os", "android");
            json = putJson(json, "device_id", dvcId);
            json = putJson(json, "event", event);
            json = putJson(json, "event_ts", eventTsMs);
            json = putJson(json, "body", body);
            json = putJson(json, "data_version", dataVersion);
            json = putJson(json, "custom_info", customInfo);
            values.put("data", json.toString());

            // Besides the JSON in "data", the row carries the package, event name, app version and
            // Android ID as separate columns. This Android ID is always the device's own, even
            // when dvcId was supplied.
            values.put("packageName", packageName);
            values.put("eventName", event);
            values.put("appVersion", getVersionName());
            values.put("androidId", getAndroidId());

            Uri result = context.getContentResolver().insert(URI, values);

            logger("get", result.toString());
        } catch (Exception e) {
            loggerE("get", ":测试上报失败", e);
        }
    }

    /**
     * The test app counts as present once an observer can be registered on its URI.
     */
    public boolean checkHasTestApp() {
        // A success is cached and never rechecked. A failure is retried on every call, each time
        // attempting a fresh observer registration.
        if (hasTestApp) {
            return true;
        }

        try {
            // A null context throws here and is caught, so the probe reports false until init has
            // stored a context.
            ContentResolver cr = context.getContentResolver();

            cr.registerContentObserver(URI, true, new ContentObserver(new Handler(context.getMainLooper())) {
            });

            hasTestApp = true;
        } catch (Exception e) {
            hasTestApp = false;
        }

        return hasTestApp;
    }

    private String getAndroidId() {
        // The fields start as "unknown", so that placeholder, like an empty value, triggers the
        // lookup.
        if (TextUtils.isEmpty(androidId) || "unknown".equals(androidId)) {
            // Without a context, the placeholder is returned and the lookup is retried on the next
            // call. A null from Settings also leaves the field empty, so that case is retried too.
            if (this.context == null) {
                return androidId;
            }

            try {
                androidId = Settings.Secure.getString(this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return androidId;
    }

    private String getVersionName() {
        if (TextUtils.isEmpty(versionName) || "unknown".equals(versionName)) {
            if (this.context == null) {
                return versionName;
            }

            try {
                // The result is cached after the first successful read; a lookup error leaves
                // "unknown" in place.
                versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    private void logger(String method, String msg) {
        Log.e("[BiTest." + method + "]", msg);
    }

    private void loggerE(String method, String msg, Exception e) {
        Log.e("[BiTest." + method + "]", msg, e);
    }

    /**
     * Errors from putOpt are ignored, so a value it rejects only drops its own key.
     */
    private JSONObject putJson(JSONObject json, String name, Object value) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.putOpt(name, value);
        } catch (Exception e) {
        }

        return json;
    }

}
