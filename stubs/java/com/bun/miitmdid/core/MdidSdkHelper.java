// Stand-in for the MSA device-id (OAID) SDK, for the example and tests; not the real SDK.
// InitSdk makes an OAID on the device once, keeps it, and hands it to the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String PREF = "msa_oaid_stand_in";
    private static final String KEY_OAID = "oaid";
    private static String sCert;

    public static boolean InitCert(Context context, String cert) {
        sCert = cert;
        // Any non-empty text counts as valid here, whereas the real InitCert verifies the
        // certificate.
        return cert != null && !cert.isEmpty();
    }

    /**
     * Gives no result code, unlike the real InitSdk, which returns one.
     */
    public static void InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                               boolean isGetAAID, IIdentifierListener listener) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String oaid = sp.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_OAID, oaid).apply();
        }
        final String result = isGetOAID ? oaid : "";
        if (isSDKLogOn) {
            System.out.println("[MdidSdkHelper stand-in] cert set=" + (sCert != null) + " oaid=" + result);
        }
        listener.OnSupport(() -> result);
    }
}
