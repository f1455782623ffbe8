// Stand-in for the Google Play Billing SDK, for the example and tests; not the real SDK.
// The price is made from the product id, the same for every run: 0.99 to 99.99 USD.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        long cents = 99 + 100L * Math.floorMod(productId.hashCode(), 100);
        this.oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(cents) : null;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long cents;

        OneTimePurchaseOfferDetails(long cents) {
            this.cents = cents;
        }

        public String getFormattedPrice() {
            // The price is always in US-dollar format here, whereas the real price is formatted
            // for the user's Play currency.
            return String.format(java.util.Locale.US, "$%d.%02d", cents / 100, cents % 100);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public long getPriceAmountMicros() {
            return cents * 10_000L;
        }
    }
}
