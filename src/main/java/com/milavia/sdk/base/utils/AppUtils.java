/*
 * Reads facts about the host app: its package name, its launcher icon as a drawable or bitmap, and
 * its signing certificates' SHA-1 digests, which two methods log as colon-separated hex or as
 * Base64.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

public final class AppUtils {

    /**
     * Falls back to the app context when the given one (often FunSdk.getActivity()) is null; the
     * package name is the same for both.
     */
    public static String getPackageName(Context context) {
        return (context != null ? context : FunSdk.getAppContext()).getPackageName();
    }

    /**
     * 应用图标
     */
    public static Drawable getIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /**
     * 应用图标的 Bitmap，图标不是位图(如 adaptive icon)时返回 null
     */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
    }

    /**
     * 打印签名证书 SHA1 (keytool 格式, 如 AB:CD:...)
     */
    public static void printSHA1(Context context) {
        for (byte[] digest : signatureDigests(context)) {
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Colons go only between bytes, so digest bytes 0xAB and 0x0C print as "AB:0C";
                // %02X on a byte prints its unsigned value with a leading zero.
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b));
            }
            FunLog.d("[AppUtils|printSHA1] {0}", sb.toString());
        }
    }

    /**
     * 打印 key hash (签名 SHA1 的 Base64, Facebook 后台使用)
     */
    public static void printKeyHash(Context context) {
        for (byte[] digest : signatureDigests(context)) {
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            FunLog.d("[AppUtils|printKeyHash] {0}", Base64.encodeToString(digest, Base64.NO_WRAP));
        }
    }

    @SuppressWarnings("deprecation")
    private static byte[][] signatureDigests(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // One digest per signature entry, each over that signature's encoded bytes.
            byte[][] digests = new byte[signatures.length][];
            for (int i = 0; i < signatures.length; i++) {
                digests[i] = MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray());
            }
            return digests;
        } catch (Exception e) {
            FunLog.w("[AppUtils|signatureDigests] read signature failed", e);
        }
        // Any failure leaves an empty array, so both printers log nothing instead of throwing.
        return new byte[0][];
    }
}
