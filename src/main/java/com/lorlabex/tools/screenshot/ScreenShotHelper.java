/*
 * Entry point for screenshot listening: a lazily made singleton checks the storage-read permission
 * against the current activity and, once it is granted, hands the listener to one shared
 * ScreenShotManager.
 */
package com.lorlabex.tools.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGTools;

/**
 * Screenshot listening of the tools: without READ_EXTERNAL_STORAGE it asks for it (READ_STORAGE_CODE) and listens
 * once the caller registers again after the grant; with it, the ScreenShotManager gets the listener.
 */
public class ScreenShotHelper {

    /**
     * Request code to match in the activity's permission-result callback.
     */
    public static final int READ_STORAGE_CODE = 1006;

    private static ScreenShotHelper instance;
    private ScreenShotManager manager;

    public static synchronized ScreenShotHelper getInstance() {
        if (instance == null) {
            instance = new ScreenShotHelper();
        }
        return instance;
    }

    public static boolean checkSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void registerScreenShotListener(ScreenShotManager.OnScreenShotListener listener) {
        Activity activity = KGTools.getActivity();
        // The listener passed in this call is dropped, not queued.
        if (!checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_CODE);
            return;
        }
        // Made once, by the first call that has the permission; later calls reuse it and only swap
        // the listener.
        if (manager == null) {
            manager = new ScreenShotManager(activity);
        }
        manager.startListen(listener);
    }
}
