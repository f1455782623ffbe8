// Stand-in for the Firebase Analytics SDK, for the example and tests; not the real SDK.
// It keeps the events the advert module logs in memory and prints them, as no analytics cloud is reached here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    /**
     * Only the names the app uses are defined; the real Event and Param classes define many more.
     */
    public static final class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String PURCHASE = "purchase";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String PROMOTION_ID = "promotion_id";
        public static final String QUANTITY = "quantity";
        public static final String LEVEL = "level";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Logged events in order: their names, and beside them their parameters. */
    public final List<String> eventNames = Collections.synchronizedList(new ArrayList<>());
    public final List<Bundle> eventParams = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Records every name as given; the real SDK drops events whose names break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (eventNames) {
            eventNames.add(name);
            eventParams.add(params == null ? new Bundle() : new Bundle(params));
        }
        System.out.println("[FirebaseAnalytics] " + name + " " + params);
    }
}
