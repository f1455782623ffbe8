/*
 * Turns strings into hex digests, Base64 HMAC-SHA256 tags and AES-CBC ciphertext, and decrypts
 * that ciphertext again. All text-to-byte conversion uses UTF-8 through FunIOUtil.UTF8_CHARSET.
 * The String-returning wrappers call the matching ...ToBytes method and Base64-encode its result
 * with NO_WRAP, so the output never contains line breaks. Failures inside the crypto calls are
 * logged and returned as "" or a zero-length array rather than thrown, so callers must treat an
 * empty result as failure.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FunEncrypt {

    public static String md5(String content) {
        // A null or empty input returns "" at once, so md5("") gives "" and not the digest of zero
        // bytes.
        if (TextUtils.isEmpty(content)) return "";
        try {
            return bytes2HexStr(MessageDigest.getInstance("MD5")
                    .digest(content.getBytes(FunIOUtil.UTF8_CHARSET)));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|md5] create md5 failed: " + content, e);
        }
        return "";
    }

    /**
     * The algorithm is any name that MessageDigest accepts, such as "SHA-256". An unknown name or
     * a null input throws inside the try, so the method returns "".
     */
    public static String hash(String algorithm, String input) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(input.getBytes(FunIOUtil.UTF8_CHARSET));
            byte[] hash = digest.digest();
            return bytes2HexStr(hash);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|hash] calculate failure; algorithm: " + algorithm + " & input: " + input, e);
        }
        return "";
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The 0x0f mask after the shift
     * drops sign-extended bits, so byte -1 gives "ff" and byte 10 gives "0a". A 16-byte MD5 digest
     * therefore yields 32 characters.
     */
    public static String bytes2HexStr(byte[] bytes) {
        final String hexChars = "0123456789abcdef";
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(hexChars.charAt((b >> 4) & 0x0f));
            sb.append(hexChars.charAt(b & 0x0f));
        }
        return sb.toString();
    }

    public static String hmacSHA256Encrypt(String secret, String input) {
        // If the MAC fails, the inner call returns an empty array, and that encodes to "".
        return Base64.encodeToString(hmacSHA256EncryptToBytes(secret, input), Base64.NO_WRAP);
    }

    public static String aesCBCEncrypt(String secret, byte[] iv, String input) {
        // AES needs the secret's UTF-8 bytes to be 16, 24 or 32 long and the iv to be 16 bytes.
        // Otherwise init throws and the method returns "".
        return Base64.encodeToString(aesCBCEncryptToBytes(secret, iv, input), Base64.NO_WRAP);
    }

    /**
     * @param base64Data 密文内容 Base64 后的内容
     */
    public static String aesCBCDecrypt(String secret, byte[] iv, byte[] base64Data) {
        // Expects Base64 text as bytes and decodes it here before decrypting. A decrypt failure
        // gives an empty array, so the String result is "". Malformed Base64 throws from decode,
        // which is outside any try.
        byte[] bytes = aesCBCDecryptToBytes(secret, iv, Base64.decode(base64Data, Base64.NO_WRAP));
        return new String(bytes, FunIOUtil.UTF8_CHARSET);
    }

    public static byte[] hmacSHA256EncryptToBytes(String secret, String input) {
        try {
            final Mac hmacSHA256 = Mac.getInstance("HmacSHA256");
            // The secret's UTF-8 bytes are used directly as the key; HMAC accepts a key of any
            // length. The result is always 32 bytes.
            hmacSHA256.init(new SecretKeySpec(secret.getBytes(FunIOUtil.UTF8_CHARSET), "HmacSHA256"));
            return hmacSHA256.doFinal(input.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeHmacSHA256Bytes] calculate failure: " + input, e);
        }
        return new byte[0];
    }

    public static byte[] aesCBCEncryptToBytes(String secret, byte[] iv, String input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(FunIOUtil.UTF8_CHARSET), "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds the plaintext up to the next 16-byte block. A 5-byte input
            // becomes 16 bytes of ciphertext, and a 16-byte input becomes 32.
            return cipher.doFinal(input.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + input, e);
        }
        return new byte[0];
    }

    /**
     * @param base64Data Base64 解码后的密文
     * @return 解密内容
     */
    public static byte[] aesCBCDecryptToBytes(String secret, byte[] iv, byte[] base64Data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(FunIOUtil.UTF8_CHARSET), "AES"), new IvParameterSpec(iv));
            // Takes raw ciphertext that has already been Base64-decoded. A wrong key or iv, or
            // damaged data, fails the padding check and lands in the catch.
            return cipher.doFinal(base64Data);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + new String(base64Data, FunIOUtil.UTF8_CHARSET), e);
        }
        return new byte[0];
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String base64Decode(byte[] bytes) {
        // Decodes NO_WRAP Base64 and reads the decoded bytes as UTF-8 text.
        return new String(Base64.decode(bytes, Base64.NO_WRAP), FunIOUtil.UTF8_CHARSET);
    }
}
