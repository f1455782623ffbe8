/*
 * Static entry points that let a Unity game pick, shoot or save pictures through
 * FPPictureSelector. Results go back as strings through a reflective call to
 * UnityPlayer.UnitySendMessage, aimed at the FPSDKToolCallback method of the game object set by
 * setGameObject. setGameObject has to run before any result arrives, or the target name is null.
 * The activity passed to the selector is read by reflection from UnityPlayer.currentActivity and
 * cached.
 */
package com.obterex.sdk.tool.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.util.FunJson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class FPToolUnityBridge {
    private static Activity currentActivity;
    private static Method sendMessageMethod;
    private static String GAME_OBJECT_NAME;

    public static void setGameObject(String gameObjectName) {
        GAME_OBJECT_NAME = gameObjectName;
    }

    public static void selectPicture(int type, int width, int height, int allowsEditing) {
        // Without editing, width and height are forced to 0 before being passed on.
        if (allowsEditing == 0) {
            width = 0;
            height = 0;
        }
        final Callback<String> callback = new Callback<String>() {
            @Override
            public void callback(String data) {
                JSONObject jsonObject = FunJson.put(null, "authStatus", 1);
                FunJson.put(jsonObject, "imagePath", data);
                sendMsgToUnity("FPSDKToolCallback", jsonObject.toString());
            }

            @Override
            public void onFail(int code, String msg) {
                // authStatus is 0 only for failure code -3 and 1 for every other failure, with an
                // empty imagePath. Success sends authStatus 1 with the returned path.
                JSONObject jsonObject = FunJson.put(null, "authStatus", code == -3 ? 0 : 1);
                FunJson.put(jsonObject, "imagePath", "");
                sendMsgToUnity("FPSDKToolCallback", jsonObject.toString());
            }
        };
        // Type 0 calls selectPicture and type 1 calls camera; any other value starts nothing, so
        // no message ever reaches Unity.
        switch (type) {
            case 0:
                FPPictureSelector.selectPicture(getUnityActivity(), width, height, callback);
                break;
            case 1:
                FPPictureSelector.camera(getUnityActivity(), width, height, callback);
                break;
        }
    }

    public static void savePicture(String imagePath, byte[] image, int length) {
        FPPictureSelector.savePicture(getUnityActivity(), imagePath, image, length, new Callback<String>() {
            @Override
            public void callback(String data) {
                // Success data is forwarded unchanged, while a failure is wrapped as JSON with
                // code and message.
                sendMsgToUnity("FPSDKToolCallback", data);
            }

            @Override
            public void onFail(int code, String msg) {
                JSONObject result = FunJson.put(null, "code", code);
                FunJson.put(result, "message", msg);
                sendMsgToUnity("FPSDKToolCallback", result.toString());
            }
        });
    }


    private static void sendMsgToUnity(String methodName, String message) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        try {
            // Looked up once and cached. If Unity's class is absent, the lookup throws, the error
            // is logged and swallowed, and the lookup runs again on the next call.
            if (sendMessageMethod == null) {
                sendMessageMethod = Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage",
                        new Class[]{String.class, String.class, String.class});
            }
            if (sendMessageMethod != null) {
                sendMessageMethod.invoke(null, GAME_OBJECT_NAME, methodName, message);
            }
        } catch (Throwable throwable) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", throwable);
        }
    }

    private static Activity getUnityActivity() {
        try {
            // Once read, the activity is never re-read, so a later activity change goes unseen. A
            // failed read leaves it null, and the read is retried on the next call.
            if (currentActivity == null) {
                Field field = Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity");
                currentActivity = (Activity) field.get(null);
            }
        } catch (Throwable throwable) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", throwable);
        }
        return currentActivity;
    }
}
