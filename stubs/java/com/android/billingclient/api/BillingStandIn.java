// Stand-in for the Google Play Billing SDK, for the example and tests; not the real SDK.
// Test hooks of the stand-in; the real library has no such class. Used only by tests.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingStandIn {

    static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static final List<String> CONSUMED = new CopyOnWriteArrayList<>();
    private static String pendingToken;

    private BillingStandIn() {
    }

    /** The next launchBillingFlow is paid: a PURCHASED purchase with this token (and the flow's obfuscated account id) reaches the PurchasesUpdatedListener and stays owned until consumed. */
    public static synchronized void setPendingPurchase(String purchaseToken) {
        pendingToken = purchaseToken;
    }

    /** A purchase that queryPurchasesAsync answers until it is consumed. */
    public static void addOwnedPurchase(Purchase purchase) {
        OWNED.add(purchase);
    }

    /** Tokens consumed so far, oldest first. */
    public static List<String> consumedTokens() {
        return new ArrayList<>(CONSUMED);
    }

    public static synchronized void reset() {
        pendingToken = null;
        OWNED.clear();
        CONSUMED.clear();
    }

    static synchronized String takePendingToken() {
        String token = pendingToken;
        pendingToken = null;
        return token;
    }

    static boolean consume(String purchaseToken) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                OWNED.remove(purchase);
                CONSUMED.add(purchaseToken);
                return true;
            }
        }
        return false;
    }
}
