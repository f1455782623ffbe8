/*
 * Robolectric tests that drive the Unity tools bridge the way a game would. Each test starts the
 * Unity activity through startUnity, calls the static bridge entry points, and reads what reached
 * Unity from UnityPlayer.MESSAGES, a static list of [GameObject, method, payload] arrays. Device
 * answers such as permission dialogs, the album and screenshots come from UnityDevice, and
 * asynchronous results are polled through GameRun.await. The HTTP tests share one StubServer kept
 * in GameRun.server across tests and count what it echoed. Because MESSAGES outlives a test,
 * startUnity empties it, and tests expecting a second reply of one shape clear it again or match
 * on distinct text.
 */
package com.lorlabex.tools.unity;

import static com.obterex.sdk.tool.FPPictureSelectorTest.forResult;
import static com.obterex.sdk.tool.FPPictureSelectorTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.example.GameRun;
import com.obterex.example.UnityDevice;
import com.obterex.sdk.fpx.bridge.FpxUnityPlayerActivity;
import com.obterex.stub.server.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Unity tools bridge as Unity runs it: its activity started, then UnityBridge, KGUnityHelper, KGHttp and KGAssetBundleJavaUtils from C#. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * The port the shared StubServer is started on, so every request below targets that server.
     */
    private static final String BASE = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;

    /** As Unity starts the game (its activity) on a device (UnityDevice), then C# names the GameObject for the replies. */
    private static FpxUnityPlayerActivity startUnity() {
        // The activity is built and resumed first; only then is the device installed, the message
        // list emptied of anything from startup or earlier tests, and the reply GameObject named,
        // which message() matches as KGTools.
        FpxUnityPlayerActivity unity = Robolectric.buildActivity(FpxUnityPlayerActivity.class).setup().get();
        UnityDevice.install();
        UnityPlayer.MESSAGES.clear();
        UnityBridge.setGameObject("KGTools");
        return unity;
    }

    /** The last message Unity's GameObject KGTools received for that method, waiting for one holding the text. */
    private static String message(String method, String part) throws Exception {
        // A one-slot array because the lambda can only capture effectively final locals; the
        // assignment inside the predicate records the match, and the != null test only keeps the
        // predicate true.
        String[] found = new String[1];
        // Polls for up to 10 s, and the failure text names the method and text waited for.
        // anyMatch stops at the first matching entry, which is why callers clear MESSAGES before
        // expecting another reply of the same shape.
        assertTrue(method + " " + part, GameRun.await(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> "KGTools".equals(m[0])
                && method.equals(m[1]) && m[2].contains(part) && (found[0] = m[2]) != null), 10000));
        return found[0];
    }

    @Test
    public void picturesGoToTheAlbumAndPickedPicturesAndScreenshotsToUnity() throws Exception {
        FpxUnityPlayerActivity unity = startUnity();
        File picture = new File(unity.getCacheDir(), "shot.png");
        Files.write(picture.toPath(), "a picture".getBytes());
        UnityBridge.savePicture2Album(picture.getPath()); // asks for the album first
        UnityDevice.answerPermissions(true);
        // Code 0 means saved, and the album's first entry then holds the same bytes as the source
        // file.
        assertEquals("{\"code\":0,\"message\":\"success\"}", message("nativeKGToolsSavePictureCallback", "code"));
        assertEquals("a picture", read(UnityDevice.album().get(0)));
        // Cleared so the next wait can't be satisfied by the success reply above, which also
        // contains code.
        UnityPlayer.MESSAGES.clear();
        // A file that doesn't exist gives code 2, save fail; no permission answer is given this
        // time, as the earlier grant is enough.
        UnityBridge.savePicture2Album(new File(unity.getCacheDir(), "none.png").getPath());
        assertEquals("{\"code\":2,\"message\":\"save fail\"}", message("nativeKGToolsSavePictureCallback", "code"));

        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The resolver serves this content Uri from memory, so the import can copy it without a
        // real media store.
        shadowOf(unity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("picked".getBytes()));
        // Opens ImageImportActivity, which asks for the system document picker; the result is fed
        // back as RESULT_OK (-1) with the picked Uri.
        UnityBridge.selectPicture(0, 0, 0);
        ImageImportActivity album = open(unity, ImageImportActivity.class);
        shadowOf(album).receiveResult(forResult(album, Intent.ACTION_OPEN_DOCUMENT), -1, new Intent().setData(picked));
        // The payload is a local file path, hence the match on /, and the file holds the copied
        // stream.
        assertEquals("picked", read(message("nativeKGToolsCallback", "/")));

        UnityBridge.registerScreenShotListener(); // asks to read the media store first
        UnityDevice.answerPermissions(true);
        // After the grant, a new Screenshot_1.png in the media store is reported to Unity with the
        // same path the device returned.
        String shot = UnityDevice.screenshot("Screenshot_1.png");
        assertEquals(shot, message("screenShotCallback", "Screenshot_1"));
    }

    /**
     * Wraps IO failures in AssertionError so callers needn't declare them; it reads both local
     * files and paths received from Unity.
     */
    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dataPermissionsStoreMailAndTheViewsOverUnity() throws Exception {
        FpxUnityPlayerActivity unity = startUnity();
        // Storage and camera start out denied, so the permission checks below begin false and the
        // album save later is refused.
        shadowOf(unity.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        KGUnityHelper.updateData("coins", "120"); // kept until C# listens
        // Registering the handler delivers the pending value at once, tagged with callback_key.
        UnityBridge.setUpdateNativeDataHandler("coins");
        assertEquals("{\"callback_key\":\"coins\",\"coins\":\"120\"}", message("nativeKGToolsUpdateDataCallback", "120"));
        // Later updates go straight to the handler; matching on 125 keeps the earlier 120 reply
        // from satisfying the wait.
        KGUnityHelper.updateData("coins", "125");
        message("nativeKGToolsUpdateDataCallback", "125");

        // the permission result reaches Unity with its request code, and a refused album save says so
        String camera = "[\"android.permission.CAMERA\"]";
        // hadPermission takes a JSON array of permission names, the same form C# passes.
        assertFalse(UnityBridge.hadPermission(camera));
        UnityBridge.requestPermission(7, camera);
        UnityDevice.answerPermissions(false);
        // The reply carries requestCode, permissions and grantResults; -1 is
        // PackageManager.PERMISSION_DENIED.
        JSONObject result = new JSONObject(message("nativeKGToolsPermissionsResult", "\"requestCode\":7"));
        assertEquals("[\"android.permission.CAMERA\"]", result.getJSONArray("permissions").toString());
        assertEquals("[-1]", result.getJSONArray("grantResults").toString());
        assertFalse(UnityBridge.hadPermission(camera));
        UnityBridge.savePicture2Album(unity.getCacheDir().getPath());
        // The storage prompt is refused, so the reply is code 1 rather than the code 2 a missing
        // file gave earlier.
        UnityDevice.answerPermissions(false);
        assertEquals("{\"code\":1,\"message\":\"no permission\"}", message("nativeKGToolsSavePictureCallback", "code"));
        UnityBridge.requestPermission(8, camera);
        UnityDevice.answerPermissions(true);
        // grantResults [0] is PERMISSION_GRANTED, and from then on hadPermission reports true.
        message("nativeKGToolsPermissionsResult", "\"requestCode\":8,\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[0]");
        assertTrue(UnityBridge.hadPermission(camera));

        // Debug logging on, so the completion of the flow started by openInAppReview shows up in
        // ShadowLog, which the wait polls.
        KGLog.setDebug(true);
        assertTrue(UnityBridge.isSupportedInAppReview());
        UnityBridge.openInAppReview();
        assertTrue(GameRun.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("in-app review complete")), 5000));
        while (shadowOf(unity).getNextStartedActivity() != null) ; // the splash and the picture asked for before
        UnityBridge.openAppStore();
        // The store link is built from the application's package name.
        assertEquals("http://play.google.com/store/apps/details?id=com.obterex.sdk", shadowOf(unity).getNextStartedActivity().getDataString());
        // Recipients arrive as a JSON array and the body with an escaped \n as C# sends it; the
        // intent text holds a real newline, so sendEmail unescapes it.
        assertTrue(UnityBridge.sendEmail("[\"a@b.c\"]", "Title", "line 1\\nline 2"));
        Intent mail = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("line 1\nline 2", mail.getStringExtra(Intent.EXTRA_TEXT));

        // findImplClassPath here resolves a string resource name to its text.
        assertEquals(unity.getString(com.obterex.sdk.tool.R.string.fp_tools__take_picture_permission_desc),
                UnityBridge.findImplClassPath("fp_tools__take_picture_permission_desc"));
        // False while no SDK view is shown, true once FunViewManager shows one over the game.
        assertFalse(UnityBridge.isCoverNativeView());
        FunViewGroup<?> view = new FunViewGroup<>(unity);
        view.setGroupAndViewId("test", "view");
        FunViewManager.showView(view);
        assertTrue(UnityBridge.isCoverNativeView());
    }

    @Test
    public void exitAppEndsTheActivityAndTheProcess() {
        FpxUnityPlayerActivity unity = startUnity();
        // exitApp ends in a process exit, which GameRun turns into SecurityException; reaching
        // fail means no exit was attempted.
        try {
            UnityBridge.exitApp();
            fail("the app goes on");
        } catch (SecurityException refused) { // GameRun.refuseExit keeps the test's JVM
        }
        // Before the exit the activity is finishing and the process was killed, and GameRun.EXITS
        // recorded status 0.
        assertTrue(unity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of(0), GameRun.EXITS);
    }

    /** Sends the request and waits for the response its callback gets. */
    private static KGResponse send(KGRequest request) throws Exception {
        // A thread-safe list because the callback may run on another thread than the test.
        List<KGResponse> responses = new CopyOnWriteArrayList<>();
        request.callback(responses::add).start();
        assertTrue(GameRun.await(() -> !responses.isEmpty(), 10000));
        // Waits a little longer after the first response so that a second callback would fail the
        // size check.
        GameRun.settle(300);
        assertEquals(1, responses.size());
        return responses.get(0);
    }

    /**
     * Starts Unity every time but the server only once per JVM, reusing it through GameRun.server,
     * so echo counts add up across tests and the retry test uses paths no other test sends.
     */
    private static void startServer() throws Exception {
        startUnity();
        if (GameRun.server == null) {
            GameRun.server = new StubServer();
            GameRun.server.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void kgHttpGetsAndPostsFormsJsonAndFiles() throws Exception {
        startServer();
        // get().encode() puts the form in the query string, URL-encoded with spaces as plus:
        // level=3&name=k+g.
        KGResponse get = send(new KGRequest().url(BASE + "/echo").get().encode().body(new KGRequestBody().add("level", "3").add("name", "k g")));
        assertEquals(200, get.getCode());
        assertEquals("OK", get.getMessage());
        JSONObject echo = new JSONObject(get.getBody());
        assertEquals("GET", echo.getString("method"));
        assertEquals("level=3&name=k+g", echo.getString("query"));

        // With no method chosen, the form goes in the body as x-www-form-urlencoded with a UTF-8
        // charset.
        echo = new JSONObject(send(new KGRequest().url(BASE + "/echo").body(new KGRequestBody().add("name", "k g"))).getBody());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", echo.getString("type"));
        assertEquals("name=k+g", echo.getString("body"));

        // json() switches the content type to application/json and sends the text unchanged.
        echo = new JSONObject(send(new KGRequest().url(BASE + "/echo").post().body(new KGRequestBody().json("{\"level\":3}"))).getBody());
        assertEquals("application/json; charset=UTF-8", echo.getString("type"));
        assertEquals("{\"level\":3}", echo.getString("body"));

        File picture = new File(UnityPlayer.currentActivity.getCacheDir(), "up.png");
        Files.write(picture.toPath(), "picture bytes".getBytes());
        // Adding a file makes the request multipart; the echo lists each part with its byte size,
        // 5 for hello and 13 for picture bytes, and the file part carries its file name.
        JSONArray parts = new JSONObject(send(new KGRequest().url(BASE + "/echo")
                .body(new KGRequestBody().add("note", "hello").addFile("picture", picture))).getBody()).getJSONArray("parts");
        assertEquals("{\"name\":\"note\",\"size\":5,\"text\":\"hello\"}", parts.getJSONObject(0).toString());
        assertEquals("{\"name\":\"picture\",\"size\":13,\"filename\":\"up.png\"}", parts.getJSONObject(1).toString());
    }

    @Test
    public void kgHttpSendsAFailingRequestAgainAsOftenAsItsRetryCountSays() throws Exception {
        startServer();
        // retryCount 2 means three sends in all, the first plus two retries 50 ms apart; a failing
        // status leaves the body null.
        KGResponse failed = send(new KGRequest().url(BASE + "/echo/503").get().retryCount(2).retryInterval(50));
        assertEquals(503, failed.getCode());
        assertNull(failed.getBody());
        assertEquals(3, GameRun.server.getEchoed().stream().filter(r -> r.equals("GET /echo/503")).count());
        assertEquals(500, send(new KGRequest().url(BASE + "/echo/500").get()).getCode()); // no retry by default
        assertEquals(1, GameRun.server.getEchoed().stream().filter(r -> r.equals("GET /echo/500")).count());
        // Nothing listens on port 1; the refused connection still reaches the callback, with code
        // -2 instead of an HTTP status.
        assertEquals(-2, send(new KGRequest().url("http://127.0.0.1:1/echo").retryCount(1)).getCode()); // no answer at all
    }

    @Test
    public void assetBundleUtilsGiveTheSizesOfAPathsFileSystem() throws Exception {
        // Loaded by class name alone and called through reflection, as C# does.
        Class<?> utils = Class.forName("KGAssetBundleJavaUtils"); // as C# finds it, by name alone
        // Arguments are block count 1000, free blocks 300 and available blocks 200; the query on
        // /data/app resolves to these stats.
        ShadowStatFs.registerStats("/data", 1000, 300, 200);
        // Total is block count times block size; available uses the available blocks, 200, not the
        // free 300.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, utils.getMethod("getFsTotalSize", String.class).invoke(null, "/data/app"));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, utils.getMethod("getFsAvailableSize", String.class).invoke(null, "/data/app"));
        // An empty path gives -1 instead of throwing.
        assertEquals(-1L, utils.getMethod("getFsTotalSize", String.class).invoke(null, ""));
        assertEquals(-1L, utils.getMethod("getFsAvailableSize", String.class).invoke(null, ""));
    }
}
