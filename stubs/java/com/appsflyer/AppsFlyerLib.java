// Stand-in for the AppsFlyer SDK, for the example and tests; not the real SDK.
// It keeps what the advert module gives it in memory and prints it, as no attribution server is reached here.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    public boolean debugLog;
    public boolean collectAndroidId;
    public boolean collectImei;
    public String customerUserId;
    public String uninstallToken;
    /** Logged events in order: their names, and beside them their values. */
    public final List<String> eventNames = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> eventValues = Collections.synchronizedList(new ArrayList<>());
    private String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing and never calls the listener, whereas the real init returns the instance for
     * chaining and reports conversion data to the listener.
     */
    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        System.out.println("[AppsFlyer] init " + key);
    }

    public void start(Context context) {
        started = true;
        System.out.println("[AppsFlyer] start");
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCollectAndroidID(boolean enabled) {
        collectAndroidId = enabled;
    }

    public void setCollectIMEI(boolean enabled) {
        collectImei = enabled;
    }

    /** The install's id, made at first ask: the time and a random number. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        System.out.println("[AppsFlyer] customerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (eventNames) {
            eventNames.add(eventName);
            this.eventValues.add(eventValues == null ? new HashMap<>() : new HashMap<>(eventValues));
        }
        System.out.println("[AppsFlyer] event " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        System.out.println("[AppsFlyer] uninstall token " + token);
    }
}
