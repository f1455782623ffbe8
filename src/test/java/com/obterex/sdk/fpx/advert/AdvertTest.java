/*
 * Checks that advert and tracking events reach the AppsFlyer, Facebook and Firebase plugins under
 * the names each plugin maps them to. It reads the event lists that those SDK classes record
 * during the test. The helpers return the latest recorded event of a given name. The single test
 * runs in order: plugin start, login, a mapped payment, an unmapped id, the tracking forwards, and
 * a full pay flow through BillingStandIn. For the dropped and not-forwarded cases it takes list
 * sizes before the call and compares them after, because contents alone cannot show that nothing
 * was added.
 */
package com.obterex.sdk.fpx.advert;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milavia.sdk.base.utils.FunDevice;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** advert/track and tracking/track to the AppsFlyer, Facebook and Firebase plugins, login and purchase events. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

    /**
     * Shared by all helpers; eventNames and eventValues are read as parallel lists, so a name's
     * index is also the index of its values.
     */
    private static final AppsFlyerLib APPSFLYER = AppsFlyerLib.getInstance();
    private static final FirebaseAnalytics FIREBASE = FirebaseAnalytics.getInstance(null);

    /** The values of the last AppsFlyer event of that name, or null. */
    private static Map<String, Object> appsFlyer(String name) {
        // lastIndexOf makes the latest of repeated events win; a name never logged gives -1 and so
        // null.
        int i = APPSFLYER.eventNames.lastIndexOf(name);
        return i < 0 ? null : APPSFLYER.eventValues.get(i);
    }

    /** The parameters of the last Firebase event of that name, or null. */
    private static Bundle firebase(String name) {
        // Same parallel-list lookup over eventNames and eventParams as for AppsFlyer.
        int i = FIREBASE.eventNames.lastIndexOf(name);
        return i < 0 ? null : FIREBASE.eventParams.get(i);
    }

    /**
     * Facebook events are recorded as single strings, and this returns the newest one; it is only
     * called after an event was logged, since an empty list would throw.
     */
    private static String facebookLast() {
        List<String> events = AppEventsLogger.events;
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachEachPluginUnderItsMappedName() throws Exception {
        GameRun.start();
        // the plugins start half a second after FPX.init
        assertTrue(GameRun.await(() -> APPSFLYER.started, 15000));
        // The dev key and the AppsFlyer UID are checked against what the plugin was started with
        // and what FunDevice reports as the AppsFlyer id.
        assertEquals("stub-appsflyer-dev-key", APPSFLYER.devKey);
        assertEquals(APPSFLYER.getAppsFlyerUID(null), FunDevice.getAppsflyerId());

        // login: AppsFlyer gets the account id, a Login event and, for a new account, the first launch
        JSONObject login = call("platform", "login", params("type", "guest"));
        String accountId = login.getJSONObject("data").getString("account_id");
        assertTrue(GameRun.await(() -> appsFlyer("Login") != null, 15000));
        // The login's account_id becomes AppsFlyer's customer user id.
        assertEquals(accountId, APPSFLYER.customerUserId);
        // A fresh guest counts as a new account, so the first-launch event is logged as well.
        assertTrue(APPSFLYER.eventNames.contains("App First Launch"));

        // the payment event: AppsFlyer's purchase, Facebook's purchase log, Firebase's PURCHASE (which reads amount and goods_id)
        FPX.call("advert", "track", params("event_id", "ad_payment", "price", "4.99", "currency", "USD",
                "productId", "fpx_gem_330", "productName", "Gems", "amount", "4.99", "goods_id", "fpx_gem_330"));
        Map<String, Object> purchase = appsFlyer("af_purchase");
        // AppsFlyer keeps the price as the text "4.99", while Firebase below stores the double
        // 4.99, compared within 0.001.
        assertEquals("4.99", purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        assertEquals("fpx_gem_330", purchase.get("af_content_id"));
        // The Facebook string starts with the event name, the amount and the currency; passing it
        // as the message shows the whole entry when the check fails.
        assertTrue(facebookLast(), facebookLast().startsWith("fb_mobile_purchase 4.99 USD"));
        Bundle firebasePurchase = firebase(FirebaseAnalytics.Event.PURCHASE);
        assertEquals(4.99, firebasePurchase.getDouble(FirebaseAnalytics.Param.PRICE), 0.001);
        assertEquals("USD", firebasePurchase.getString(FirebaseAnalytics.Param.CURRENCY));
        // goods_id "fpx_gem_330" ends up as Firebase's PROMOTION_ID.
        assertEquals("fpx_gem_330", firebasePurchase.getString(FirebaseAnalytics.Param.PROMOTION_ID));

        // an id no plugin maps is dropped by all three
        int appsFlyerCount = APPSFLYER.eventNames.size(), facebookCount = AppEventsLogger.events.size(), firebaseCount = FIREBASE.eventNames.size();
        FPX.call("advert", "track", params("event_id", "ad_unmapped"));
        assertEquals(appsFlyerCount, APPSFLYER.eventNames.size());
        assertEquals(facebookCount, AppEventsLogger.events.size());
        assertEquals(firebaseCount, FIREBASE.eventNames.size());

        // tracking type 0 forwards to advert with extra and detail merged; Facebook gets the mapped id raw, with the values
        FPX.call("tracking", "track", params("type", 0, "event_name", "ad_level_up",
                "extra", params("role_name", "Hero"), "detail", params("role_level", 8)));
        // role_level 8 came from detail and arrives in Firebase as the long 8 under LEVEL, showing
        // that detail was merged with extra.
        assertEquals(8L, firebase(FirebaseAnalytics.Event.LEVEL_UP).getLong(FirebaseAnalytics.Param.LEVEL));
        assertTrue(APPSFLYER.eventNames.contains("af_level_achieved"));
        assertTrue(facebookLast(), facebookLast().startsWith("ad_level_up ") && facebookLast().contains("role_name=Hero")
                && facebookLast().contains("role_level=8"));
        // type 2 forwards to advert only; no type goes to the log server alone, not to advert
        FPX.call("tracking", "track", params("type", 2, "event_name", "ad_login"));
        assertTrue(FIREBASE.eventNames.contains(FirebaseAnalytics.Event.LOGIN));
        assertTrue(APPSFLYER.eventNames.contains("af_login"));
        // Re-read after the type 2 call, so the check below only sees what the untyped call adds.
        firebaseCount = FIREBASE.eventNames.size();
        FPX.call("tracking", "track", params("event_name", "ad_login"));
        assertEquals(firebaseCount, FIREBASE.eventNames.size());

        // a paid purchase's platform_purchase event reaches Facebook's purchase log
        int facebookBefore = AppEventsLogger.events.size();
        // A pending purchase with this token lets the pay call complete.
        BillingStandIn.setPendingPurchase("advert-token-1");
        JSONObject pay = call("platform", "pay", params("price", "0.99", "productId", "fpx_gem_60",
                "productName", "60 Gems", "productDesc", "a pile of gems"));
        assertEquals(pay.toString(), 1, pay.getInt("code"));
        assertTrue(GameRun.await(() -> AppEventsLogger.events.size() > facebookBefore, 15000));
        // The Facebook purchase log carries the paid productId as fb_content_id.
        assertTrue(facebookLast(), facebookLast().startsWith("fb_mobile_purchase ") && facebookLast().contains("fb_content_id=fpx_gem_60"));
    }
}
