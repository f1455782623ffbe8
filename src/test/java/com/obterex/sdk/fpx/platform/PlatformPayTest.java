/*
 * Tests the platform's pay flow against BillingStandIn and the stub payment server, plus the store
 * page and in-app review. A pay call creates an order on the server and in OrderDbManager, then
 * bills. When the game activity resumes after a 2 s window, the SDK verifies the purchase on the
 * server, consumes its token and drops the local order. A purchase the server refuses stays
 * unconsumed and is checked again later. gem60 builds the pay parameters, and resume replays
 * coming back from the sheet.
 */
package com.obterex.sdk.fpx.platform;

import static com.obterex.example.GameRun.call;
import static com.obterex.example.GameRun.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

/** Pay through Google Play billing (its stand-in answers unpaid unless the test sets a purchase), and the store. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPayTest {

    @Test
    public void payCreatesTheOrderBillsThenVerifiesAndConsumesOnResume() throws Exception {
        ActivityController<ExampleGameActivity> game = GameRun.start();
        call("platform", "login", params("type", "guest"));
        // The server lists two products with gem 60 first; each maps the SDK product id to a store
        // product id.
        JSONArray products = call("platform", "getProductsInfo", null).getJSONObject("data").getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject gem60 = products.getJSONObject(0);
        assertEquals("fpx_gem_60", gem60.getString("product_id"));
        assertEquals("com.obterex.gem60", gem60.getString("channel_product_id"));
        // the store's price replaces the server's
        assertNotEquals("0.99", gem60.getString("amount"));
        assertEquals("$" + gem60.getString("amount"), gem60.getString("price"));

        // no purchase set: the person closed the sheet
        assertEquals(10303, call("platform", "pay", gem60()).getInt("code"));

        BillingStandIn.setPendingPurchase("tok-paid");
        // Orders are counted before and after to prove that pay adds exactly one local order.
        int before = orders().size();
        assertEquals(1, call("platform", "pay", gem60()).getInt("code"));
        // The newest local order is last in the list.
        String orderId = orders().get(orders().size() - 1).getOrderId();
        assertEquals(before + 1, orders().size());
        assertEquals("created", GameRun.server.getOrder(orderId).getString("status"));
        // No token is consumed before the game resumes.
        assertTrue(BillingStandIn.consumedTokens().isEmpty());

        // back from the sheet: verified on the payment server, consumed, the local order removed
        resume(game);
        // Both conditions together mean verify, consume and the local removal all ran.
        assertTrue(GameRun.await(() -> BillingStandIn.consumedTokens().contains("tok-paid") && orders().size() == before, 10000));
        assertEquals("paid", GameRun.server.getOrder(orderId).getString("status"));
        assertEquals("tok-paid", GameRun.server.getOrder(orderId).getString("purchase_token"));
        // A second resume after enterGame must not consume again; the singleton list shows the
        // token was consumed once.
        FPX.call("platform", "enterGame", params("roleId", "r1", "serverId", "s1"));
        resume(game);
        GameRun.settle(1000);
        assertEquals(Collections.singletonList("tok-paid"), BillingStandIn.consumedTokens());
    }

    @Test
    public void payChecksItsParametersTheProductAndTheOrder() throws Exception {
        GameRun.start();
        call("platform", "login", params("type", "guest"));
        // Each bad parameter is answered under platform/price with 10300, not as the pay answer.
        // The bad parameters are a non-number price or an empty id, name or description.
        assertEquals(10300, payAnsweredAsPrice("price", "abc"));
        assertEquals(10300, payAnsweredAsPrice("productId", ""));
        assertEquals(10300, payAnsweredAsPrice("productName", ""));
        assertEquals(10300, payAnsweredAsPrice("productDesc", ""));
        // An unknown product id answers 10302.
        assertEquals(10302, call("platform", "pay", gem60("productId", "fpx_unknown")).getInt("code"));
        // the payment server refuses an order at another amount than the product's
        assertEquals(10301, call("platform", "pay", gem60("price", "1.50")).getInt("code"));
    }

    @Test
    public void aRefusedPurchaseStaysUnconsumedAndIsVerifiedAgainLater() throws Exception {
        ActivityController<ExampleGameActivity> game = GameRun.start();
        call("platform", "login", params("type", "guest"));
        // Even an unpaid pay leaves its local order, which the purchase below names.
        assertEquals(10303, call("platform", "pay", gem60()).getInt("code"));
        String orderId = orders().get(orders().size() - 1).getOrderId();
        // a purchase naming that order but of another product
        JSONObject json = new JSONObject().put("purchaseToken", "tok-refused").put("productId", "com.obterex.gem330")
                .put("obfuscatedAccountId", orderId).put("purchaseState", 0);
        BillingStandIn.addOwnedPurchase(new Purchase(json.toString(), "signature"));

        resume(game);
        // The server counts refusals, and the first resume makes one.
        assertTrue(GameRun.await(() -> GameRun.server.getOrder(orderId).optInt("refused") == 1, 10000));
        // The same 2.1 s wait as resume comes before enterGame triggers a second check, which
        // brings the count to 2.
        Thread.sleep(2100);
        FPX.call("platform", "enterGame", params("roleId", "r1", "serverId", "s1"));
        assertTrue(GameRun.await(() -> GameRun.server.getOrder(orderId).optInt("refused") == 2, 10000));
        // The refused purchase is not consumed, the order stays created on the server, and the
        // local order keeps its own product.
        assertFalse(BillingStandIn.consumedTokens().contains("tok-refused"));
        assertEquals("created", GameRun.server.getOrder(orderId).getString("status"));
        assertEquals(orderId, OrderDbManager.getInstance().getOrder(orderId).getOrderId());
        assertEquals("fpx_gem_60", OrderDbManager.getInstance().getOrder(orderId).getProductId());
    }

    @Test
    public void storePageAndInAppReview() throws Exception {
        GameRun.start();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ; // the splash
        assertTrue(FPX.callBool("platform", "openStoreEnable", null));
        FPX.call("platform", "openStore", null);
        Intent store = shadowOf(app).getNextStartedActivity();
        // With the store app present, openStore targets it by package, with the app's details link
        // as data.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // no store app, a browser: the web page
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        FPX.call("platform", "openStore", null);
        // The fallback opens the same web link the test registered.
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        // Debug logging is turned on so the review result shows under the F+Sdk log tag.
        FPX.call("platform", "setLogEnable", params("isDebug", true));
        FPX.call("platform", "getStoreGrade", null);
        assertTrue(GameRun.await(() -> ShadowLog.getLogsForTag("F+Sdk").stream()
                .anyMatch(l -> l.msg.contains("in-app review complete")), 5000));
    }

    private static Map<String, Object> gem60(Object... changes) {
        // Base parameters for a valid 0.99 purchase of fpx_gem_60. changes are key-value pairs
        // that override them; for example, gem60("price", "1.50") keeps everything but the price.
        Map<String, Object> p = params("price", "0.99", "productId", "fpx_gem_60", "productName", "60 gems", "productDesc", "60 gems");
        p.putAll(params(changes));
        return p;
    }

    /** The parameter checks answer under platform/price. */
    private static int payAnsweredAsPrice(String key, String value) throws Exception {
        Thread.sleep(650);
        // Only callbacks added after this index count, so an earlier platform price answer cannot
        // satisfy the wait.
        int before = ExampleGameActivity.CALLBACKS.size();
        FPX.call("platform", "pay", gem60(key, value));
        assertTrue(key, GameRun.await(() -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith("platform price ")), 5000));
        // Reads the last platform price callback, the one this call caused.
        return new JSONObject(GameRun.lastCallback("platform", "price")).getInt("code");
    }

    private static java.util.List<FpxOrderInfo> orders() {
        return OrderDbManager.getInstance().getOrders();
    }

    /** Back in the game from the sheet, past the 2 s in which the SDK looks for purchases once. */
    private static void resume(ActivityController<ExampleGameActivity> game) throws InterruptedException {
        // 2.1 s is just past the 2 s window; pause then resume drives the game activity through
        // onPause and onResume.
        Thread.sleep(2100);
        game.pause().resume();
    }
}
