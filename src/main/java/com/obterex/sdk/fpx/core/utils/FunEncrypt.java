/*
 * Computes lowercase-hex message digests, HMAC-SHA256 tags and AES/CBC/PKCS5Padding ciphertexts
 * over UTF-8 text, and offers NO_WRAP Base64 helpers. The digest methods turn raw digest bytes
 * into text through bytes2HexStr. The Base64-facing encrypt, decrypt and HMAC methods delegate to
 * the matching ToBytes methods. Exceptions thrown inside those try blocks are logged and replaced
 * by an empty string or an empty byte array, so callers must treat empty output as failure.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FunEncrypt {
    /**
     * Null or empty input returns "" without hashing; otherwise the 16-byte MD5 of the UTF-8 bytes
     * becomes 32 hex characters.
     */
    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String ret = "";
        try {
            return bytes2HexStr(MessageDigest.getInstance("MD5").digest(content.getBytes(FunIOUtil.UTF8_CHARSET)));
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|md5] create md5 failed: " + content, e);
        }

        return ret;
    }

    /**
     * The algorithm name goes straight to MessageDigest.getInstance, so "SHA-256" yields 64 hex
     * characters; an unknown name or null data is caught and yields "".
     */
    public static String hash(String algorithm, String data) {
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data.getBytes(FunIOUtil.UTF8_CHARSET));
            return bytes2HexStr(digest.digest());
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|hash] calculate failure; algorithm: " + algorithm + " & input: " + data, e);
        }
        return ret;
    }

    /**
     * Each byte becomes two characters, high nibble first; masking after the shift drops sign
     * extension, so byte -1 (0xFF) shifts to -1, masks to 15 and gives "ff", and 0x3A gives "3a".
     */
    public static String bytes2HexStr(byte[] data) {
        StringBuilder output = new StringBuilder(data.length * 2);
        for (byte b : data) {
            output.append("0123456789abcdef".charAt((b >> 4) & 0x0F));
            output.append("0123456789abcdef".charAt(b & 0x0F));
        }
        return output.toString();
    }

    public static String hmacSHA256Encrypt(String key, String data) {
        return Base64.encodeToString(hmacSHA256EncryptToBytes(key, data), Base64.NO_WRAP);
    }

    /**
     * The key's UTF-8 bytes are used directly as the HMAC key; on failure the zero-length array
     * makes hmacSHA256Encrypt return "".
     */
    public static byte[] hmacSHA256EncryptToBytes(String key, String data) {
        byte[] ret = new byte[0];
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "HmacSHA256");
            mac.init(secretKey);
            ret = mac.doFinal(data.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|encodeHmacSHA256Bytes] calculate failure: " + data, e);
        }

        return ret;
    }

    public static String aesCBCEncrypt(String key, byte[] iv, String data) {
        return Base64.encodeToString(aesCBCEncryptToBytes(key, iv, data), Base64.NO_WRAP);
    }

    /**
     * Only the cipher step catches errors, so malformed Base64 throws IllegalArgumentException
     * from Base64.decode to the caller.
     */
    public static String aesCBCDecrypt(String key, byte[] iv, byte[] data) {
        byte[] decode = aesCBCDecryptToBytes(key, iv, Base64.decode(data, Base64.NO_WRAP));
        return new String(decode, FunIOUtil.UTF8_CHARSET);
    }

    public static String aesCBCDecrypt(String key, byte[] iv, String data) {
        byte[] decode = aesCBCDecryptToBytes(key, iv, Base64.decode(data, Base64.NO_WRAP));
        return new String(decode, FunIOUtil.UTF8_CHARSET);
    }

    /**
     * The key's UTF-8 bytes form the AES key, so they must be 16, 24 or 32 bytes long, and iv must
     * be 16 bytes, or init throws and an empty array is returned. PKCS5 padding rounds up to the
     * next 16-byte block, so 5 bytes of text give 16 bytes of ciphertext and 16 bytes give 32.
     */
    public static byte[] aesCBCEncryptToBytes(String key, byte[] iv, String data) {
        byte[] ret = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            ret = cipher.doFinal(data.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|encodeAesCBCBytes] failure", e);
        }

        return ret;
    }

    /**
     * A wrong key or iv usually surfaces in doFinal as a padding exception, which is logged and
     * gives an empty array, turned into "" by aesCBCDecrypt.
     */
    public static byte[] aesCBCDecryptToBytes(String key, byte[] iv, byte[] data) {
        byte[] ret = new byte[0];

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            ret = cipher.doFinal(data);
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|encodeAesCBCBytes] failure: " + new String(data, FunIOUtil.UTF8_CHARSET), e);
        }

        return ret;
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64Decode(byte[] data) {
        byte[] decode = Base64.decode(data, Base64.NO_WRAP);
        return new String(decode, FunIOUtil.UTF8_CHARSET);
    }

}
