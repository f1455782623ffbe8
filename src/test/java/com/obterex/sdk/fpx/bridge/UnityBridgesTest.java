/*
 * Runs the Unity-facing bridges as C# calls their static methods. FpxUnityPlayerActivity is the
 * host, and UnityPlayer.MESSAGES records each message sent back to Unity as three strings: game
 * object, method and payload. startUnity starts the server if needed, builds the activity, sets
 * the game object, runs init and accepts privacy, and every test begins with it. message and
 * fpxCallback poll MESSAGES until a matching entry appears, so results that come back
 * asynchronously are waited for instead of read at once.
 */
package com.obterex.sdk.fpx.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.bridge.FPHelpCenterBridge;
import com.obterex.example.ExampleHost;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.net_probe.bridge.NetProbeBridge;
import com.obterex.sdk.tool.activity.PermissionAcitivity;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.unity.FPToolUnityBridge;
import com.obterex.stub.server.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.obterex.sdk.tool.FPPictureSelectorTest.forResult;
import static com.obterex.sdk.tool.FPPictureSelectorTest.open;

/** The FPX bridge, net probe, help centre and picture tool from Unity: FpxUnityPlayerActivity started, then the bridges' statics as C# calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgesTest {

    /** As Unity starts the game: its activity, then FPXBridge.setGameObjectName and init from C#. */
    private static ActivityController<FpxUnityPlayerActivity> startUnity() throws Exception {
        // The server is created only once and kept in GameRun.server, so later tests reuse the one
        // already listening on DEFAULT_PORT.
        if (GameRun.server == null) {
            GameRun.server = new StubServer();
            GameRun.server.start(StubServer.DEFAULT_PORT);
        }
        ExampleHost.validatedNetwork();
        // Clearing first keeps messages from an earlier test from satisfying message() in this
        // one.
        UnityPlayer.MESSAGES.clear();
        ActivityController<FpxUnityPlayerActivity> game = Robolectric.buildActivity(FpxUnityPlayerActivity.class).setup();
        // The game object name is set before init, and fpxCallback only reads messages sent to
        // FPXGame; that is where the init result is expected.
        FPXBridge.setGameObjectName("FPXGame");
        FPXBridge.init("{}");
        GameRun.settle(200);
        GameRun.agreeToPrivacy();
        // The init result is read only after privacy was accepted, and it must be code 1.
        assertEquals(1, fpxCallback("platform", "init").getInt("code"));
        return game;
    }

    /** The last message Unity received on that GameObject and method holding the text, waiting for one. */
    private static String message(String gameObject, String method, String part) throws Exception {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals. The assignment inside the condition records the payload. It is
        // always non-null there, because contains was just called on it. anyMatch stops at the
        // first matching entry in MESSAGES' order.
        String[] found = new String[1];
        assertTrue(method + " " + part, GameRun.await(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> gameObject.equals(m[0])
                && method.equals(m[1]) && m[2].contains(part) && (found[0] = m[2]) != null), 10000));
        return found[0];
    }

    /** The result in the bridge's envelope {"module","func","result"} for that module and function. */
    private static JSONObject fpxCallback(String module, String func) throws Exception {
        // The search text is the exact JSON fragment for the function, such as "func":"login", so
        // it relies on the payload having no spaces around the colon. The module is only checked
        // afterwards, so a same-named function from another module fails the test instead of being
        // skipped.
        JSONObject envelope = new JSONObject(message("FPXGame", "FPXCallback", "\"func\":\"" + func + "\""));
        assertEquals(module, envelope.getString("module"));
        return envelope.getJSONObject("result");
    }

    @Test
    public void fpxBridgeInitLoginCallsAndTheActivityEvents() throws Exception {
        ActivityController<FpxUnityPlayerActivity> unity = startUnity();
        Thread.sleep(650); // a person's pace: the SDK drops taps closer than 600 ms
        // Params go over as JSON text, and the result comes back as an FPXCallback message and not
        // as a return value.
        FPXBridge.call("platform", "login", "{\"type\":\"guest\"}");
        JSONObject login = fpxCallback("platform", "login");
        assertEquals(1, login.getInt("code"));
        // The params here are the texts null and NULL; both calls are expected to work.
        String account = FPXBridge.callString("platform", "getAccountInfo", "null");
        assertEquals(login.getJSONObject("data").getString("account_id"), new JSONObject(account).getString("account_id"));
        assertTrue(FPXBridge.callBool("platform", "hasLogout", "NULL"));

        // onResume reaches the pay plugin's recovery: a purchase paid while away is verified and consumed
        FpxOrderInfo order = new FpxOrderInfo();
        order.setProductId("fpx_gem_60");
        order.setAmount("0.99");
        PlatformApi.createOrder(order, result -> { });
        // The order id is filled in asynchronously by createOrder, so the test waits for it before
        // building the purchase.
        assertTrue(GameRun.await(() -> order.getOrderId() != null && !order.getOrderId().isEmpty(), 5000));
        BillingStandIn.addOwnedPurchase(new Purchase(new JSONObject().put("productId", "com.obterex.gem60")
                .put("purchaseToken", "unity-1").put("obfuscatedAccountId", order.getOrderId()).toString(), "signed"));
        Thread.sleep(2100); // the recovery runs at most once in 2 s
        // Pausing and resuming the activity delivers the onResume that starts the recovery.
        unity.pause().resume();
        assertTrue(GameRun.await(() -> BillingStandIn.consumedTokens().contains("unity-1"), 10000));
        // The recovered purchase is consumed, and the server then marks the order paid.
        assertEquals("paid", GameRun.server.getOrder(order.getOrderId()).getString("status"));

        // the back key is the SDK's while one of its views shows
        FunViewGroup<?> view = new FunViewGroup<>(unity.get());
        view.setGroupAndViewId("test", "view");
        // Only a cancelable view is expected to close on BACK.
        view.setCancelable(true);
        FunViewManager.showView(view);
        // The key goes to the Unity activity, which is expected to hand it to the SDK while its
        // view is showing.
        unity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameRun.settle(100);
        assertFalse(FunViewManager.containsGroup("test"));
    }

    @Test
    public void unknownWrapperThroughTheBridgeEvenWithBrokenParams() throws Exception {
        startUnity();
        // The module is unknown and the params text is not valid JSON, yet a callback still
        // arrives with code -1001.
        FPXBridge.call("nosuch", "anything", "{broken");
        assertEquals(-1001, fpxCallback("nosuch", "anything").getInt("code"));
    }

    @Test
    public void netProbeBridgeRunsAgainstTheGatedProbe() throws Exception {
        startUnity();
        NetProbeBridge.setPingCallback("Probe", "OnPing");
        NetProbeBridge.setTraceRouteCallback("Probe", "OnTraceRoute");
        NetProbeBridge.setInterval(60);
        // Addresses are passed as a JSON array of ip and port objects.
        NetProbeBridge.addIPAddr("[{\"ip\":\"127.0.0.1\",\"port\":18080}]");
        NetProbeBridge.setEnabled(true);
        GameRun.settle(500);
        // Clearing, emptying the callback and destroying leave no probe running for later tests.
        NetProbeBridge.clearIPAddr();
        NetProbeBridge.setPingCallback("", "");
        NetProbeBridge.destroy();
        GameRun.settle(100);
        // Android 14 and later (the only one here): the probe's own gate returns before any probe
        assertFalse(UnityPlayer.MESSAGES.stream().anyMatch(m -> "Probe".equals(m[0])));
    }

    @Test
    public void helpCenterBridgeOpensPagesReportsUnreadAndCleansUp() throws Exception {
        startUnity();
        BaseWrapperManager m = BaseWrapperManager.getInstance();
        // The help centre's app id, secret key and base URL come from the wrapper manager's domain
        // config, as the game would pass them.
        JSONObject keys = m.getHttpDomainConfig("help_center");
        String base = m.getHttpDomainUrl("help_center");
        FPHelpCenterBridge.setGameObject("HelpCenter");
        FPHelpCenterBridge.init(new JSONObject().put("baseUrl", base).put("apiAppId", keys.getString("api_app_id"))
                .put("apiSecretKey", keys.getString("api_secret_key")).toString());
        // The help centre opens under /smart and the ticket list under /history, both on the
        // configured base URL.
        FPHelpCenterBridge.openHelpCenter("{\"accountId\":\"acc-u\",\"scene\":2}");
        GameRun.settle(300);
        assertTrue(page(), page().startsWith(base + "/smart?"));
        FPHelpCenterBridge.openTickets("{\"entrance\":2}");
        GameRun.settle(300);
        assertTrue(page(), page().startsWith(base + "/history?"));

        // The unread count is set for acc-u, the accountId given to openHelpCenter above, so the
        // request is answered for that account.
        GameRun.server.setUnreadCount("acc-u", 3);
        FPHelpCenterBridge.requestUnreadMessage("{}");
        JSONObject unread = new JSONObject(message("HelpCenter", "FPSDKHelpCenterCallback", "\"unread\""));
        // The callback payload is JSON that carries the count under data.unread_count.
        assertEquals(3, unread.getJSONObject("data").getInt("unread_count"));

        FPHelpCenterBridge.cleanAllNativeView();
        GameRun.settle(300);
        // After cleanAllNativeView, the help_center group is no longer registered.
        assertFalse(FunViewManager.containsGroup("help_center"));
    }

    /**
     * Looks up the help centre view by group and class name, treats its first child as the
     * WebView, and returns the URL last loaded into it.
     */
    private static String page() {
        IFunView shown = FunViewManager.getView("help_center", "com.obterex.fptickets.KGHelpCenter$HelpCenterView");
        return shadowOf((WebView) ((ViewGroup) shown.viewImpl()).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void toolBridgePicksSavesAndIgnoresOtherTypes() throws Exception {
        FpxUnityPlayerActivity game = startUnity().get();
        FPToolUnityBridge.setGameObject("Tools");
        GameRun.settle(100);
        while (shadowOf(game).getNextStartedActivity() != null) ; // the splash
        // Type 2 is expected to start no activity, and the check below confirms that.
        FPToolUnityBridge.selectPicture(2, 0, 0, 0);
        GameRun.settle(100);
        assertNull(shadowOf(game).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to this media URI go to the byte stream, so the saved picture can be read back
        // below.
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // No path is given and the bytes are the text "a picture"; the exact payload expected is
        // code 1 with "save success".
        FPToolUnityBridge.savePicture(null, "a picture".getBytes(), 9);
        // Saving goes through PermissionAcitivity, which open starts and runs before the result is
        // sent.
        open(game, PermissionAcitivity.class);
        assertEquals("{\"code\":1,\"message\":\"save success\"}", message("Tools", "FPSDKToolCallback", "\"code\""));
        assertEquals("a picture", saved.toString());

        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Reading the picked URI returns the bytes "picked", which the copied file at imagePath
        // must then contain.
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("picked".getBytes()));
        FPToolUnityBridge.selectPicture(0, 64, 64, 0); // no editing: the picture as picked
        PictureActivity album = open(game, PictureActivity.class);
        // The album activity receives RESULT_OK (-1) with the picked URI, as if a picture had been
        // chosen.
        shadowOf(album).receiveResult(forResult(album, Intent.ACTION_OPEN_DOCUMENT), -1, new Intent().setData(picked));
        JSONObject pick = new JSONObject(message("Tools", "FPSDKToolCallback", "imagePath"));
        assertEquals(1, pick.getInt("authStatus"));
        assertEquals("picked", new String(Files.readAllBytes(Paths.get(pick.getString("imagePath")))));

        // the camera refused is the one failure reported as not authorised
        while (shadowOf(game).getNextStartedActivity() != null) ; // the album's own pick
        // Type 1 starts the camera, which first shows a dialog and then requests the camera
        // permission.
        FPToolUnityBridge.selectPicture(1, 0, 0, 0);
        PictureActivity cam = open(game, PictureActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.settle(100);
        // Answers the last permission request with a denial (-1) for CAMERA, using the request
        // code that PictureActivity passed.
        cam.onRequestPermissionsResult(shadowOf(cam).getLastRequestedPermission().requestCode, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertEquals("{\"authStatus\":0,\"imagePath\":\"\"}", message("Tools", "FPSDKToolCallback", "\"authStatus\":0"));
    }
}
