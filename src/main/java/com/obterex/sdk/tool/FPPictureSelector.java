/*
 * Starts picture picking and saving for the calling activity and routes each result back to the
 * caller's callback. To pick from the album or the camera, it registers a callback in
 * PictureActivity under a fixed key and then starts that activity with the source type and output
 * size as extras. The callback hands on the file's absolute path and drops its own registration
 * once a result or failure arrives. Saving runs on a worker thread, asks for storage permission
 * through PermissionUtils, then writes to the album on the UI thread. A shared temporary folder is
 * created lazily and emptied the first time it is used.
 */
package com.obterex.sdk.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FunFileUtil;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.tool.util.PermissionUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * FPPictureSelector
 */
public class FPPictureSelector {
    public static final String TAG = "=tool=  PictureSelector ";
    /**
     * Set once by getCacheDir and kept for the whole process; clearCache does nothing until then.
     */
    private static File cacheDir;

    // region public method
    /** select photos from ALBUM */
    public static void selectPicture(Activity context, int outWidth, int outHeight,
            final Callback<String> callback) {
        // A null activity or callback returns silently, so the caller gets no result at all.
        if (null == context || null == callback) {
            return;
        }
        // Called before the activity starts, so cacheDir is set, and emptied on first use, by the
        // time the picture is picked.
        getCacheDir(context);
        // The callback must be registered before startActivity, so it is there when
        // PictureActivity delivers its result.
        PictureActivity.registerSelectCallback("select_picture",
                new Callback<File>() {
                    @Override
                    public void callback(File data) {
                        callback.callback(data.getAbsolutePath());
                        // Unregistering only after the result is delivered keeps the key free for
                        // the next request.
                        PictureActivity.unregisterCallback("select_picture");
                    }

                    @Override
                    public void onFail(int errCode, String message) {
                        callback.onFail(errCode, message);
                        PictureActivity.unregisterCallback("select_picture");
                    }
                });
        Intent intent = new Intent(context, PictureActivity.class);
        // 0: album
        intent.putExtra("image_from_type", 0);
        intent.putExtra("output_width", outWidth);
        intent.putExtra("output_height", outHeight);
        context.startActivity(intent);
    }

    /** call the system camera to take photos */
    public static void camera(Activity context, int outWidth, int outHeight,
            final Callback<String> callback) {
        if (null == context || null == callback) {
            return;
        }
        getCacheDir(context);
        // Uses its own key, "camera_picture", so its registration stays apart from the
        // "select_picture" one.
        PictureActivity.registerSelectCallback("camera_picture",
                new Callback<File>() {
                    @Override
                    public void callback(File data) {
                        callback.callback(data.getAbsolutePath());
                        PictureActivity.unregisterCallback("camera_picture");
                    }

                    @Override
                    public void onFail(int errCode, String message) {
                        callback.onFail(errCode, message);
                        PictureActivity.unregisterCallback("camera_picture");
                    }
                });
        Intent intent = new Intent(context, PictureActivity.class);
        // 1: camera
        intent.putExtra("image_from_type", 1);
        intent.putExtra("output_width", outWidth);
        intent.putExtra("output_height", outHeight);
        context.startActivity(intent);
    }

    /** save picture to album */
    public static void savePicture(Activity activity, String path, byte[] imageBytes, int length,
            final Callback<String> callback) {
        ThreadUtil.exec(() -> {
            File imageFile = null;
            // Non-empty bytes take priority over path; with both missing, imageFile stays null.
            if (imageBytes != null && imageBytes.length != 0) {
                imageFile = FunFileUtil.bytesToImageFile(activity, imageBytes);
            } else if (!TextUtils.isEmpty(path)) {
                imageFile = new File(path);
            }

            // Copied into a final local so the permission and UI-thread lambdas can capture it.
            final File finalImageFile = imageFile;
            PermissionUtils.checkOrRequestPermissions(activity,
                    new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionCallback() {
                        @Override
                        public void onResult(int resultCode, String result) {
                            // A resultCode of 0 means the permission is granted; any other code
                            // ends in "no permission".
                            if (0 == resultCode) {
                                // save image
                                activity.runOnUiThread(() -> {
                                    // A null file is only found after permission is granted, and
                                    // is then reported as "param error!".
                                    if (null != finalImageFile) {
                                        if (FunFileUtil.saveImageToSystemAlbum(activity,
                                                finalImageFile)) {
                                            // ret starts null and takes the object that the first
                                            // put returns; the second put adds to that same
                                            // object, giving code 1 and "save success".
                                            JSONObject ret = null;
                                            ret = FunJson.put(ret, "code", 1);
                                            FunJson.put(ret, "message", "save success");
                                            callback.callback(ret.toString());
                                        } else {
                                            callback.onFail(0, "save picture fail!");
                                        }
                                    } else {
                                        callback.onFail(0, "param error!");
                                    }
                                });
                            } else {
                                callback.onFail(0, "no permission");
                            }
                        }
                    });
        });
    }

    // endregion

    /** cleanup the Pictures buffer folder */
    public static void clearCache() {
        if (null == cacheDir) {
            return;
        }
        // Deletes the folder and recreates it empty; any exception is swallowed, so a failed
        // cleanup is silent.
        try {
            FunFileUtil.deleteFolder(cacheDir);
            cacheDir.mkdirs();
        } catch (Exception ignore) {
        }
    }

    /**
      * getCacheDir
      *
      * @return file
      */
    synchronized public static File getCacheDir(Context context) {
        // Returns null without touching cacheDir when no context is given.
        if (null == context) {
            return null;
        }
        // Synchronized, so two first calls at once still create and clear the folder only once.
        if (null == cacheDir) {
            cacheDir = FunFileUtil.getFilesCacheDir(context, "tmp_picture");
            clearCache();
        }
        return cacheDir;
    }
}
