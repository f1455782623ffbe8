package com.obterex.sdk.fpx.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.milavia.sdk.base.event_dispatch.FunEventData;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.api.PlatformApiCode;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.view.PlatformPayErrorView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton platform implementation; callers reach it through getInstance, and each Billing step
 * below relies on init having created billingClient and captured mActivity first.
 */
public class PlatformGoogle extends PlatformTemplate {

    //google 商品
    private List<ProductDetails> googleProductDetails = null;
    /**
     * Replaced just before each launchBillingFlow so the purchase listener reports against the
     * order being paid; starts as an empty order, so a callback that arrives before any pay
     * carries empty fields.
     */
    private FpxOrderInfo lastPaymentOrderInfo = new FpxOrderInfo();
    /**
     * Top activity captured in init; it is used both to build the BillingClient and as the host
     * for launchBillingFlow.
     */
    private Activity mActivity;
    /**
     * True only between a setup that returned OK and the next disconnect; execute reads it to
     * choose between running now and connecting first.
     */
    private boolean isGoogleInitSuccess = false;

    /**
     * Maps each Billing response code of a purchase flow to a payCallback; only OK reports code 1,
     * and the purchases list is not read here, so verification and consumption are left to
     * queryPurchasesAsync.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, list) -> {
        int responseCode = result.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Code 1 only means the Play flow finished; server verification and consumption
                // happen later when owned purchases are queried.
                PlatformCallback.getInstance().payCallback(1, "支付完毕", null, lastPaymentOrderInfo);
                // The analytics event sits in its own try so a failure while building or posting
                // it cannot affect the callback already sent.
                try {
                    FunEventData funEventData = new FunEventData();
                    funEventData.put("productName", lastPaymentOrderInfo.getProductName());
                    funEventData.put("productId", lastPaymentOrderInfo.getProductId());
                    funEventData.put("currency", lastPaymentOrderInfo.getCurrency());
                    funEventData.put("price", lastPaymentOrderInfo.getAmount());
                    funEventData.put("fb_currency", lastPaymentOrderInfo.getCurrency());
                    FPXEventHandler.buildEvent().setTag("platform_purchase").putAll(funEventData).post();
                } catch (Exception e) {
                    FunLog.e("PlatformGoogle BillingClient.BillingResponseCode.OK:" + e);
                }
                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: FEATURE_NOT_SUPPORTED RESPONSE_CODE:-2", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: SERVICE_DISCONNECTED RESPONSE_CODE:-1", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_CANCEL, "GooglePlay: DEVELOPER USER_CANCELED RESPONSE_CODE:1", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: SERVICE_UNAVAILABLE RESPONSE_CODE:2", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: BILLING_UNAVAILABLE RESPONSE_CODE:3", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // Only this case and ITEM_NOT_OWNED show the error view to the user before
                // reporting failure.
                PlatformPayErrorView.showView("GooglePlay Fail:ITEM_UNAVAILABLE[4]");
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: ITEM_UNAVAILABLE RESPONSE_CODE:4", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: DEVELOPER ERROR RESPONSE_CODE:5", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: ITEM_ALREADY_OWNED RESPONSE_CODE:7", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                PlatformPayErrorView.showView(FunResUtil.getString("fpx_pay_fail_content"));
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: ITEM_NOT_OWNED RESPONSE_CODE:8", null, lastPaymentOrderInfo);
                break;

            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay: NETWORK_ERROR RESPONSE_CODE:12", null, lastPaymentOrderInfo);
                break;

            default:
                // Falls back to a fixed text when Play gives no debug message; for example an
                // empty message yields "GooglePlay: error", while "Timeout" yields "GooglePlay:
                // Timeout".
                String msg = TextUtils.isEmpty(result.getDebugMessage()) ? "GooglePlay: error" : "GooglePlay: " + result.getDebugMessage();
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, msg, null, lastPaymentOrderInfo);
                break;
        }
    };

    static {
        FunLog.logVersion("fpx.platform.google-pay", "1.13.0", "2.13.0", "3675c12da40f9f68619eabb8c07ee39e1dcab7ea");
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceImpl {
        private static final PlatformGoogle mInstance = new PlatformGoogle();
    }

    public static PlatformGoogle getInstance() {
        return PlatformGoogle.InstanceImpl.mInstance;
    }

    /**
     * Created once in init and never cleared, so every method that uses it before init checks for
     * null first.
     */
    private BillingClient billingClient = null;

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.i("PlatformGoogle attachBaseContext.OK:");
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
    }


    @Override
    public List<PermissionInfo> providerPermission() {
        // Google billing needs no runtime permissions from this platform, so an empty list is
        // returned.
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void init() {
        FunLog.d("---------- PlatformGoogle-IAP init----------");
        // Requires an activity on top of the stack; the same activity is used for the database,
        // the client and later billing flows.
        mActivity = ActivityStackManager.getInstance().getTopActivity();
        // The order database must be ready before googlePay stores orders and verifyOrder reads
        // them.
        DbManagerImpl.initDB(mActivity);
        // A repeated init reuses the existing client, so the purchase listener is attached only
        // once.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Product details are loaded as soon as the connection is up, with no follow-up callback.
        execute(() -> queryProduct(null));
        FPXTraceRisk.getInstance().channel = "Google";
    }

    /**
     * When not connected, the runnable waits for setup; if setup does not return OK it is not run,
     * and the next execute call tries connecting again.
     */
    private void execute(final Runnable runnable) {
        if (isGoogleInitSuccess) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    /**
     * With no client yet, nothing happens and the runnable is not run, so execute before init does
     * no work.
     */
    private void connect(final Runnable runnable) {
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Flag is set before the runnable runs so any execute call made inside
                            // it runs directly instead of connecting again.
                            isGoogleInitSuccess = true;
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                        FunLog.d("[PlatformGoogle-IAP init|onBillingSetupFinished] code:" + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes the next execute call reconnect before running its
                    // work.
                    isGoogleInitSuccess = false;
                    FunLog.d("[PlatformGoogle-IAP init|onBillingServiceDisconnected]");
                }
            });
        }
    }

    /**
     * Fetches the FPX product list, asks Play for the matching in-app details, caches them, and
     * writes converted prices back to the local catalog. When the product list is empty or the
     * client is missing it returns early and the callback is not called.
     */
    private void queryProduct(OnQueryProductCallback callback) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        ProductManager.getInstance().getProductList(productList -> {
            if (productList == null || productList.isEmpty()) {
                return;
            }
            if (billingClient == null) {
                return;
            }

            for (FPXProductData fpxProductData : productList) {
                // Entries without an outProductId are skipped because Play matches products only
                // by that id.
                if (fpxProductData == null || fpxProductData.outProductId == null) continue;
                list.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(fpxProductData.outProductId)
                        // only in-app products are queried
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(list)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                FunLog.d("[queryProductDetailsAsync result] ：" + billingResult.getResponseCode());
                FunLog.d("[queryProductDetailsAsync productDetailsList size] ：" + productDetailsList.size());
                // The cache is replaced with whatever Play returned, even for a non-OK response,
                // so a later pay sees a non-null list and does not query again.
                googleProductDetails = new ArrayList<>();
                googleProductDetails.addAll(productDetailsList);
                List<FPXProductData> productDataList = new ArrayList<>();
                for (ProductDetails skuDetail : productDetailsList) {
                    FunLog.d("[queryProductDetailsAsync productDetails] ：" + skuDetail.getProductId());

                    // Products without a one-time offer (subscriptions) stay in the cache but are
                    // not added to the local catalog.
                    if (skuDetail.getOneTimePurchaseOfferDetails() == null) {
                        //如果是订阅商品，暂时不处理
                        continue;
                    }
                    FPXProductData fpxProductData = new FPXProductData();
                    fpxProductData.outProductId = skuDetail.getProductId();
                    fpxProductData.price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    fpxProductData.currency = skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

                    // Play prices come in micros; dividing by one million at scale 2 with HALF_UP
                    // gives, for example, 4990000 to 4.99 and 1234567 to 1.23, and toPlainString
                    // keeps the result free of exponent notation.
                    BigDecimal priceAmountMicros = new BigDecimal(skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    BigDecimal bigDecimal = priceAmountMicros
                            .divide(new BigDecimal("1000000"), 2, RoundingMode.HALF_UP);
                    fpxProductData.amount = bigDecimal.toPlainString();
                    productDataList.add(fpxProductData);
                }
                //上报初始结果
                FPXTraceRisk.getInstance().payInit("success", 0, "");
                // Pushes the converted in-app products into the shared catalog so other SDK parts
                // see Play's prices and currencies.
                ProductManager.getInstance().refreshLocalProduct(productDataList);
                if (callback != null) {
                    callback.onComplete();
                }
            });
        });
    }

    @Override
    public void pay(float price, String productId, String productName, String productDesc, String customData) {
        // Without cached details a product query runs first and googlePay is chained to its
        // completion; otherwise the purchase starts directly once connected.
        if (googleProductDetails == null) {
            execute(() -> queryProduct(() -> googlePay(price, productId, productName, productDesc, customData)));
        } else {
            execute(() -> googlePay(price, productId, productName, productDesc, customData));
        }
    }

    /**
     * Builds an order from the given product and the current user and game data, creates it on the
     * server, and only on success stores it and launches the Play flow on the UI thread.
     */
    private void googlePay(float price, String productId, String productName, String productDesc, String customData) {
        FpxOrderInfo fpxOrderInfo = new FpxOrderInfo();
        // The float price becomes the order amount as text, for example 4.99f gives "4.99".
        fpxOrderInfo.setAmount(price + "");
        fpxOrderInfo.setProductId(productId);
        fpxOrderInfo.setProductName(productName);
        fpxOrderInfo.setProductDesc(productDesc);
        fpxOrderInfo.setAccountId(FPXData.getInstance().getUserData().accountId);
        fpxOrderInfo.setGameRoleId(FPXData.getInstance().getGameData().roleId);
        fpxOrderInfo.setGameServerId(FPXData.getInstance().getGameData().serverId);
        fpxOrderInfo.setFpid(FPXData.getInstance().getGameData().fpId);
        fpxOrderInfo.setExtraData(customData);

        PlatformApi.createOrder(fpxOrderInfo, result -> {
            try {
                if (result.code == 1) {

                    OrderDbManager.getInstance().addOrder(fpxOrderInfo);

                    // Lookup and launchBillingFlow run on the UI thread with the activity captured
                    // at init.
                    ThreadUtil.runOnUI(() -> {
                        ProductDetails productDetails = getProductDetails(productId);
                        // Unknown product or no matching Play details: the user sees the error
                        // view, the caller gets a failure, and a payment trace with status "2"
                        // records the reason.
                        if (productDetails == null) {
                            PlatformPayErrorView.showView(FunResUtil.getString("fpx_pay_fail_content"));
                            PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "GooglePlay：getProductDetails not found，plz check google player account", null);
                            try {
                                Map<String, Object> mapParams = new HashMap<>();
                                mapParams.put("order_id", fpxOrderInfo.getOrderId());
                                mapParams.put("transaction_id", "");
                                mapParams.put("iap_product_name", fpxOrderInfo.getProductName());
                                mapParams.put("base_price", fpxOrderInfo.getAmount());
                                mapParams.put("currency", fpxOrderInfo.getCurrency());
                                mapParams.put("price", fpxOrderInfo.getAmount());
                                mapParams.put("status", "2");
                                mapParams.put("reason", "GooglePlay：getProductDetails not found，plz check google player account");
                                FPXLogAgent.getInstance().traceEvent("payment", "core", mapParams);
                            }catch (Throwable throwable){
                                throwable.printStackTrace();
                            }
                            return;
                        }

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                        // the order id is passed as the obfuscated account id to match the purchase later
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(fpxOrderInfo.orderId)
                                .build();

                        // Launch the billing flow
                        lastPaymentOrderInfo = fpxOrderInfo;
                        billingClient.launchBillingFlow(mActivity, billingFlowParams);
                    });


                } else {
                    // Both creation-failure paths report code 10301 and send an order_status trace
                    // with the server message.
                    PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail)", null);
                    reportGetOrderFail(fpxOrderInfo, result.msg);
                }
            } catch (Throwable throwable) {

                PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail)", null);
                if (result != null) {
                    reportGetOrderFail(fpxOrderInfo, result.msg);
                } else {
                    reportGetOrderFail(fpxOrderInfo, "pay fail(create order fail)");
                }
            }

        });
    }

    /**
     * Sends an order_status trace for an order that could not be created, with status "2" and an
     * empty transaction id; any exception is only printed so the caller's flow continues.
     */
    private void reportGetOrderFail(FpxOrderInfo fpxOrderInfo, String msg) {
        try {
            Map<String, Object> mapParams = new HashMap<>();
            mapParams.put("order_id", fpxOrderInfo.getOrderId());
            mapParams.put("transaction_id", "");
            mapParams.put("iap_product_name", fpxOrderInfo.getProductName());
            mapParams.put("base_price", fpxOrderInfo.getAmount());
            mapParams.put("currency", fpxOrderInfo.getCurrency());
            mapParams.put("price", fpxOrderInfo.getAmount());
            mapParams.put("status", "2");
            mapParams.put("reason", msg);
            FPXLogAgent.getInstance().traceEvent("order_status", "core", mapParams);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void verifyOrder(Purchase purchase) {
        try {

            FunLog.e("PlatformGoogle-IAP verifyOrder");
            // Purchases without account identifiers carry no order id and are only logged, never
            // verified or consumed.
            if (purchase.getAccountIdentifiers() != null) {
                // 签名数据
                JSONObject google_data = new JSONObject();
                FunJson.put(google_data, "purchase_data", purchase.getOriginalJson());
                FunJson.put(google_data, "data_signature", purchase.getSignature());
                String debug_payload = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                // Null when no stored order has this id; the server is then asked with only the id
                // and signed data.
                FpxOrderInfo fpxOrderInfo = OrderDbManager.getInstance().getOrder(debug_payload);
                if (fpxOrderInfo != null) {
                    FunLog.e("PlatformGoogle-IAP verifyOrderGoogle data: " + fpxOrderInfo.toJObject());
                    PlatformApi.verifyOrderGoogle(fpxOrderInfo, google_data.toString(), result -> {
                        if (result.code == 1) {
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(debug_payload);
                        } else {
                            FPXTraceRisk.getInstance().payEnd("fail", result.code, result.msg, fpxOrderInfo);
                        }
                    });
                } else {
                    PlatformApi.verifyOrder("", debug_payload, google_data.toString(), result -> {
                        if (result.code == 1) {
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(debug_payload);
                        } else {
                            FPXTraceRisk.getInstance().payEnd("fail", result.code, result.msg, null);
                        }
                    });
                }

            } else {
                FunLog.e("PlatformGoogle-IAP verifyOrder fail: accountIdentifiers == null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            FunLog.e("PlatformGoogle-IAP verifyOrder fail: {0}", e.getMessage());
        }
    }

    /**
     * Consumes a verified purchase through execute so a dropped connection is restored first; both
     * outcomes send consume and end traces with an empty order, since the order is not passed in.
     */
    void handlePurchase(Purchase purchase) {
        execute(() -> {
            if (billingClient == null) {
                return;
            }

            // Consuming by purchase token lets the same in-app product be bought again.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            ConsumeResponseListener listener = (billingResult, outToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FunLog.w("[FPGooglePayHelper] ********** consumePurchase success **********");
                    FPXTraceRisk.getInstance().payConsume("success", 0, "", new FpxOrderInfo());
                    FPXTraceRisk.getInstance().payEnd("success", 0, "", new FpxOrderInfo());
                } else {
                    FPXTraceRisk.getInstance().payConsume("fail", billingResult.getResponseCode(), billingResult.getDebugMessage(), new FpxOrderInfo());
                    FPXTraceRisk.getInstance().payEnd("fail", billingResult.getResponseCode(), billingResult.getDebugMessage(), new FpxOrderInfo());
                    FunLog.w("[FPGooglePayHelper|consumePurchase] consume failed: {0}", billingResult.getResponseCode());
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        });
    }

    /**
     * Time of the last purchase query that actually ran, used for throttling.
     */
    private long lastDate = 0L;

    void queryPurchasesAsync() {
        if (billingClient == null) {
            FunLog.i("[Google|queryPurchasesAsync billingClient == null]");
            return;
        }

        long now = System.currentTimeMillis();
        // Queries closer than 2000 ms to the last run are ignored; for example onResume followed
        // by enterGame 500 ms later runs the query once.
        if (now - lastDate > 2000) {
            FunLog.i("[Google|queryPurchasesAsync]");
            lastDate = now;
            // Runs off the calling thread via ThreadUtil.exec, with execute reconnecting first if
            // needed.
            ThreadUtil.exec(() -> {
                execute(() -> billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, purchases) -> {
                    FunLog.i("[Google|queryPurchasesAsync] success");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            // Only PURCHASED items are verified; pending purchases are skipped
                            // until a later query sees them completed.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                FunLog.i("[Google|queryPurchasesAsync] purchase data：" + purchase.getOriginalJson());
                                verifyOrder(purchase);
                            }
                        }
                    }
                }));
            });
        } else {
            FunLog.i("[Google|queryPurchasesAsync] ignore");
        }
    }

    /**
     * Finds the Google product details matching the given FPX product id.
     */
    private ProductDetails getProductDetails(String productId) {
        // Maps the FPX id to its outProductId before matching; returns null when the FPX product
        // is unknown or Play returned no matching details. It reads googleProductDetails, which
        // pay fills first when it is null.
        FPXProductData fpxProduct = ProductManager.getInstance().getFPXProduct(productId);
        if (fpxProduct != null) {
            for (ProductDetails productDetails : googleProductDetails) {
                if (productDetails != null && fpxProduct.outProductId.equals(productDetails.getProductId())) {
                    return productDetails;
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FunLog.i("[Google|onResume]");
        // Each resume checks for owned purchases that still need verifying and consuming, subject
        // to the 2000 ms throttle.
        queryPurchasesAsync();
    }

    @Override
    public void enterGame(FPXGameData gameData) {
        // The base class handles the game data first; the purchase check then also runs on game
        // entry.
        super.enterGame(gameData);
        FunLog.i("[Google|enterGame]");
        queryPurchasesAsync();
    }

    @Override
    public String getPlatformName() {
        return "google";
    }

    @Override
    public String getPlatformVersion() {
        return "2.13.0";
    }

    /**
     * Completion hook for queryProduct, used by pay to start googlePay once product details are
     * cached.
     */
    interface OnQueryProductCallback {
        void onComplete();
    }
}
