/*
 * Starts a permission activity with the requested names in the "permissions" extra and keeps the
 * callback in a static SoftReference, which getPermissionCallback reads back. Each call replaces
 * the previous callback, and the reference can be cleared under memory pressure, in which case
 * null is returned.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.tool.activity.PermissionAcitivity;
import com.obterex.sdk.tool.callback.PermissionCallback;

import java.lang.ref.SoftReference;

public class PermissionUtils {
    private static SoftReference<PermissionCallback> permissionCallbackSoftReference;
    public static void checkOrRequestPermissions(Activity activity, String[] permissions,PermissionCallback callback) {
        permissionCallbackSoftReference = new SoftReference<PermissionCallback>(callback);
        Intent intent = new Intent(activity, PermissionAcitivity.class);
        intent.putExtra("permissions",permissions);
        activity.startActivity(intent);
        // Zero for both animations switches activities with no transition.
        activity.overridePendingTransition(0,0);
    }
    public static PermissionCallback getPermissionCallback() {
        return permissionCallbackSoftReference != null && permissionCallbackSoftReference.get() != null ? permissionCallbackSoftReference.get() : null;
    }
}
