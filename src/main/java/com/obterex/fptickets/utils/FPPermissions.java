/*
 * Runtime permission helpers for an activity. The checks run only on API 23 (M) and above. Below
 * that, the check methods report true and isNeedRequestPermissions reports false without asking.
 * When a request is sent, the system delivers the result to the activity's
 * onRequestPermissionsResult with the given requestCode.
 */
package com.obterex.fptickets.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class FPPermissions {

    /**
     * 权限验证
     */
    public static boolean hadPermission(Activity activity, String[] permissions) {
        // A null array counts as not granted, while an empty array passes as granted because the
        // loop never runs.
        if (permissions == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * On API 23 and above, permissions must not be null, or the loop throws. A true result means
     * the dialog was requested.
     */
    public static boolean isNeedRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 只要有一个权限未授予就整体申请
            boolean hasRequested = false;
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasRequested = true;
                    break;
                }
            }
            if (hasRequested) {
                // The whole array is requested again, including permissions already granted.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Any Throwable from the check leaves the result false.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = true;
            }
        } catch (Throwable ignored) { }
        return result;
    }
}
