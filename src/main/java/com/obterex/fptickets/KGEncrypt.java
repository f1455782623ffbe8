/*
 * Computes an HMAC-SHA256 of a message under a secret key, both encoded as UTF-8, and returns
 * either the raw bytes or a Base64 string.
 */
package com.obterex.fptickets;

import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KGEncrypt {

    public static String hmacSHA256Encrypt(String secretKey, String message) {

        FunLog.i("[sdk-log-help]", "[from-unity|hmacSHA256Encrypt] ", message);

        byte[] rawHmac = hmacSHA256EncryptToBytes(secretKey, message);
        // The 32-byte digest becomes 44 Base64 characters, kept on one line by NO_WRAP.
        return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String secretKey, String message) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(Charset.forName("UTF-8")), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            return sha256_HMAC.doFinal(message.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            FunLog.w("KGEncrypt", "[KGEncrypt|encodeHmacSHA256Bytes] calculate failure: " + message, e);
            // On any exception a warning is logged and an empty array is returned, which
            // hmacSHA256Encrypt turns into an empty string.
            return new byte[0];
        }
    }

}
