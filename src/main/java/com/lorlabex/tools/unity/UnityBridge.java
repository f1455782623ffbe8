/*
 * Static entry points that Unity calls, plus helpers that send results back with
 * UnityPlayer.UnitySendMessage to the game object stored by setGameObject. Some calls return a
 * value directly, such as the permission check, review support and native window cover. Others
 * start work whose outcome arrives later as a JSON or plain string message to a named method on
 * that object. setGameObject must run before any callback is useful, because every message targets
 * GAME_OBJECT_NAME. Several methods move their work onto the UI thread through ThreadUtil.runOnUI.
 */
package com.lorlabex.tools.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.AppStoreUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.screenshot.ScreenShotHelper;
import com.lorlabex.tools.screenshot.ScreenShotManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnityBridge {

    /**
     * Request code that savePicture2Album uses both to ask for storage permission and to pick its
     * own result out of the shared permission callbacks.
     */
    private static final int REQUEST_CODE = 1005;
    /**
     * Target object of every callback message. It is null until setGameObject runs.
     */
    private static String GAME_OBJECT_NAME;

    public static void setGameObject(String gameObjectName) {
        GAME_OBJECT_NAME = gameObjectName;
        // Forwards every permission result, whatever its request code, to
        // nativeKGToolsPermissionsResult as JSON with requestCode, permissions and grantResults.
        KGPermissions.registerRequestPermissionsResultCallback((requestCode, permissions, grantResults) -> {
            JSONObject obj = JsonUtil.put("requestCode", requestCode);
            JsonUtil.put(obj, "permissions", JsonUtil.buildJSONArray(permissions));
            JSONArray results = new JSONArray();
            // Copies the int codes in order, so index i of grantResults matches index i of
            // permissions.
            for (int grantResult : grantResults) {
                results.put(grantResult);
            }
            JsonUtil.put(obj, "grantResults", results);
            sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsPermissionsResult", obj.toString());
        });
    }

    public static void selectPicture(int from, int width, int height) {
        KGLog.i_F("[sdk-log-tools]", "[selectPicture|from-unity] type={0}, width={1}, height={2}", from, width, height);
        // The chosen source type and output size travel to ImageImportActivity as intent extras.
        // Picking and delivering the image happen in that activity.
        Intent intent = new Intent(KGTools.getActivity(), ImageImportActivity.class);
        intent.putExtra("image_from_type", from);
        intent.putExtra("output_width", width);
        intent.putExtra("output_height", height);
        KGTools.getActivity().startActivity(intent);
    }

    public static void setUpdateNativeDataHandler(final String key) {
        KGLog.i("[sdk-log-tools]", "[setUpdateNativeDataHandler|from-unity]");
        // Registration runs on the UI thread, the same thread that KGUnityHelper.updateData posts
        // to, so it is ordered with pending updates to the listener map and cache.
        ThreadUtil.runOnUI(() -> KGUnityHelper.setUpdateNativeDataHandler(key));
    }

    public static void notifyUnity(String msg) {
        KGLog.i("[sdk-log-tools]", "[notifyUnity|to-unity] msg: ", msg);
        sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsCallback", msg);
    }

    public static void notifyUnityUpdateData(String jsonString) {
        KGLog.i("[sdk-log-tools]", "[notifyUnityUpdateData|to-unity] data: ", jsonString);
        sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsUpdateDataCallback", jsonString);
    }

    /**
     * Catches any Throwable and only logs it, so callers never see a failure from this method.
     */
    public static void sendMsgToUnity(String gameObjectName, String functionName, String msg) {
        try {
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, msg);
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGTools.UnityBridge] send msg to unity failed", e);
        }
    }

    public static String findImplClassPath(String name) {
        return UIUtil.getString(KGTools.getActivity(), name);
    }

    public static boolean isSupportedInAppReview() {
        return AppStoreUtil.isSupportedInAppReview();
    }

    public static void openInAppReview() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openInAppReview");
        AppStoreUtil.openInAppReview();
    }

    public static void openAppStore() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openAppStore");
        AppStoreUtil.openAppStore();
    }

    public static boolean hadPermission(final String permission) {
        return KGPermissions.hadPermission(KGTools.getActivity(), permission);
    }

    public static void requestPermission(final int requestCode, final String permission) {
        ThreadUtil.runOnUI(() -> KGPermissions.requestPermission(KGTools.getActivity(), permission, requestCode));
    }

    public static void savePicture2Album(final String filePath) {
        final Activity activity = KGTools.getActivity();
        // The callback is registered before the permission check, so an answer arriving for
        // REQUEST_CODE can save the file and then unregister itself.
        KGPermissions.registerRequestPermissionsResultCallback(new ActivityCompat.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Results for other request codes are ignored, and the callback stays registered.
                if (REQUEST_CODE == requestCode) {
                    KGPermissions.unregisterRequestPermissionsResultCallback(this);
                    boolean granted = true;
                    // Any single entry that is not PERMISSION_GRANTED sends code 1, "no
                    // permission".
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        callbackSavePictureResult(FileUtil.saveImageToSystemAlbum(new File(filePath)));
                    } else {
                        sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(1, "no permission"));
                    }
                }
            }
        });
        boolean needRequestPermission = KGPermissions.isNeedRequestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        // When no request is needed, the save runs at once. Otherwise the outcome arrives through
        // the callback above.
        if (!needRequestPermission) {
            callbackSavePictureResult(FileUtil.saveImageToSystemAlbum(new File(filePath)));
        }
    }

    public static void exitApp() {
        AppUtil.exitApp();
    }

    public static void exitApp(long delayMillis) {
        // A delay of zero or less exits immediately through the no-argument exit.
        if (delayMillis > 0) {
            AppUtil.exitApp(delayMillis);
        } else {
            AppUtil.exitApp();
        }
    }

    public static boolean sendEmail(String address, String title, String msg) {
        KGLog.i_F("[sdk-log-tools]", "[sendEmail|from-unity] addresses={0}, title={1}, content={2} ", address, title, msg);
        return KGTools.sendEmail(address, title, msg);
    }

    /**
     * Result codes sent to nativeKGToolsSavePictureCallback are 0 for success and 2 for a failed
     * save. Code 1 comes from savePicture2Album. Unlike sendMsgToUnity, this calls
     * UnitySendMessage directly, with no catch.
     */
    private static void callbackSavePictureResult(boolean success) {
        if (success) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(0, "success"));
        } else {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(2, "save fail"));
        }
    }

    /**
     * Each screenshot path is sent as a raw string to screenShotCallback. A permission result for
     * READ_STORAGE_CODE calls this method again once read access is granted, which registers both
     * the listener and this callback again.
     */
    public static void registerScreenShotListener() {
        ScreenShotHelper.getInstance().registerScreenShotListener(new ScreenShotManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                sendMsgToUnity(GAME_OBJECT_NAME, "screenShotCallback", imagePath);
            }
        });
        KGPermissions.registerRequestPermissionsResultCallback((requestCode, permissions, grantResults) ->
        {
            if (ScreenShotHelper.READ_STORAGE_CODE == requestCode) {
                if (ScreenShotHelper.checkSelfPermission(KGTools.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    registerScreenShotListener();
                }
            }
        });
    }

    public static boolean isCoverNativeView() {
        // Returns true whenever KGWindowManager reports any native window count other than zero.
        return KGWindowManager.getNativeWindowCount() != 0;
    }

    /**
     * For example, getCallback(2, "save fail") gives {"code":2,"message":"save fail"}.
     */
    private static String getCallback(int code, String message) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "code", code);
        JsonUtil.put(obj, "message", message);
        return obj.toString();
    }

}
