// Stand-in for the Firebase Crashlytics SDK, for the example and the tests; not the real SDK.
// It keeps what the crash module reports in memory and prints it, as no crash cloud is reached here.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public final Map<String, Object> customKeys = new LinkedHashMap<>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
        System.out.println("[Crashlytics] log " + message);
    }

    public void setUserId(String id) {
        userId = id;
        System.out.println("[Crashlytics] userId " + id);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        // Keys pile up without limit here; the real SDK keeps at most 64 custom keys and drops new
        // ones past that.
        customKeys.putAll(keysAndValues.values);
        System.out.println("[Crashlytics] keys " + keysAndValues.values);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        System.out.println("[Crashlytics] exception " + throwable.getMessage());
    }
}
