// Stand-in for the Facebook SDK, for the example and tests; not the real SDK.
// App events are kept in memory and printed, as no Facebook server is reached here.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, while the real newLogger reads the app id and settings from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
    }

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
        System.out.println("[AppEventsLogger] " + event);
    }
}
