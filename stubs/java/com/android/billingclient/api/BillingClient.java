// Stand-in for the Google Play Billing SDK, for the example and tests; not the real SDK.
// Answers unpaid: product queries return details for the ids asked (price made from the id),
// launchBillingFlow tells the listener USER_CANCELED with no purchases, as when a person closes the
// sheet, unless a test called BillingStandIn.setPendingPurchase. Listeners are called on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and no purchase is ever delivered as pending, whereas the real call lets
         * pending purchases reach the listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing here, while the real build throws when no purchases-updated listener was
         * set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, whereas the
        // real client binds to the Play Store service and can fail or lose that connection.
        MAIN.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        MAIN.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    /** Opens no screen. Only a purchase set by BillingStandIn.setPendingPurchase is delivered; else the sheet counts as closed. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = BillingStandIn.takePendingToken();
        if (token != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.STANDIN-" + token);
                json.put("packageName", context.getPackageName());
                json.put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                json.put("quantity", 1);
                json.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
                json.put("acknowledged", false);
                Purchase purchase = new Purchase(json.toString(), "stand-in-signature");
                BillingStandIn.addOwnedPurchase(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                MAIN.post(() -> listener.onPurchasesUpdated(ok(), purchases));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            MAIN.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The product type is ignored and every owned purchase comes back, where the real query
        // returns only purchases of the asked type.
        List<Purchase> purchases = new ArrayList<>(BillingStandIn.OWNED);
        MAIN.post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = BillingStandIn.consume(params.purchaseToken);
        BillingResult result = owned ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        MAIN.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }
}
