/*
 * Logs this module's build versions and id under the F+Version tag and ignores any failure, so its
 * callers are never interrupted.
 */
package com.obterex.sdk.net_probe;

import android.util.Log;

public final class Version {

    public static void print() {
        try {
            Log.d("F+Version", "module: NetProbe * fpxVer: " + BuildConfig.FPX_VERSION + " * sdkVer: " + BuildConfig.SDK_VERSION + "#" + BuildConfig.GCID);
        } catch (Throwable ignored) {
            //ignore
        }
    }

}
