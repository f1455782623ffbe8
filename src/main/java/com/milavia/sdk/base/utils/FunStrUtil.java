/*
 * String helpers with no shared state: brace-placeholder formatting, key substitution and
 * null-tolerant conversion. Number parsing logs failures through FunLog and falls back to a
 * default. Phone numbers can be masked, and byte arrays convert to and from hex through
 * BigInteger.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.math.BigInteger;

public final class FunStrUtil {

    
    public static String format(String format, Object... args) {
        try {
            // A null or empty format, or no arguments, comes back unchanged with its braces.
            if (TextUtils.isEmpty(format) || args.length == 0) {
                
                return format;
            }

            StringBuilder result = new StringBuilder(format.length() * 2);
            int start = 0;
            int cursor = 0;
            int cursor2 = 0;
            int cursor3 = 0;
            int argIndex = 0;
            // Each brace pair takes the next argument in order, whatever is written inside it. For
            // "Hi {0}, {1}!" with a and b, the first '}' appends "Hi " and a, the second appends
            // ", " and b, then the tail "!" is added, giving "Hi a, b!".
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == '{') {
                    cursor2 = i;
                } else if (c == '}') {
                    cursor++;
                    cursor3 = i;
                }
                if (cursor > 0 && cursor3 > cursor2) {
                    result.append(format, start, cursor2).append(args[argIndex]);
                    argIndex++;
                    start = cursor3 + 1;
                    cursor = 0;
                }
            }
            format = result.append(format, start, format.length()).toString();
        } catch (Exception e) {
            
            // More brace pairs than arguments throw inside the loop; the failure logs the format
            // and arguments joined by '#' and '|', and the result is an empty string.
            StringBuilder sb = new StringBuilder(format.length() * 2);
            sb.append(format).append('#');
            for (Object arg : args) {
                sb.append(arg).append('|');
            }
            FunLog.w("[StrUtil|format] str format failed: {0}", sb, e);
            format = "";
        }
        return format;
    }

    
    public static String format(String str, String[] keys, String... args) {
        // Mismatched key and argument counts return str unchanged, or null for a null str.
        if (TextUtils.isEmpty(str) || args.length == 0 || keys.length != args.length) {
            return toString(str);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Each key is replaced at its first occurrence only and pieces are appended left to right,
        // so keys are expected in the order they occur. "$n is $a" with keys $n and $a and args x
        // and 3 gives "x is 3". A key that is not found is skipped.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            int sIndex = str.indexOf(key);
            if (sIndex < 0) {
                continue;
            }
            sb.append(str, start, sIndex);
            start = sIndex + key.length();
            sb.append(args[i]);
        }
        String formatStr = sb.append(str, start, str.length()).toString();
        return formatStr;
    }

    
    public static String toString(Object obj) {
        if (obj == null) {
            FunLog.d("[FunStrUtil|toString] obj is null");
            return null;
        }
        return obj.toString();
    }

    
    public static String toString(Object obj, String defaultStr) {
        return obj == null ? defaultStr : obj.toString();
    }

    
    /**
     * Replaces the four characters that start eight from the end: "abcdefghijk" (11 chars) gives
     * start 3 and "abc****hijk". Fewer than eight characters yield an empty string.
     */
    public static String encryptPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        StringBuilder secureString = new StringBuilder();
        int end = phoneNumber.length();
        int start = end - 8;
        if (start < 0) {
            FunLog.w("[FunStrUtil|encryptPhoneNumber] phone number error");
            return "";
        }
        secureString.append(phoneNumber, 0, start).append("****").append(phoneNumber, start + 4, end);
        return secureString.toString();
    }

    
    public static int toInt(String str) {
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toInt] parse failed, str:[{0}]", str, e);
            }
        }
        return i;
    }

    
    public static long toLong(String str) {
        long l = 0L;
        if (!TextUtils.isEmpty(str)) {
            try {
                l = Long.parseLong(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, e);
            }
        }
        return l;
    }

    
    /**
     * Returns defaultValue for null or empty input and after a logged parse failure.
     */
    public static long toLong(String str, long defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                defaultValue = Long.parseLong(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, e);
            }
        }
        return defaultValue;
    }

    
    public static float toFloat(String str) {
        float value = 0.0f;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toFloat] parse failed, str:[{0}]", str, e);
            }
        }
        return value;
    }

    
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    
    /**
     * Signum 1 reads the bytes as unsigned and the hex has no leading zeros, so {0x00, 0x0F} gives
     * "f".
     */
    public static String encodeUsingBigIntegerToString(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        return bi.toString(16);
    }

    
    public static byte[] decodeUsingBigInteger(String str) {
        // Leading zero bytes lost when encoding are not restored: "f" decodes to {0x0F}, not
        // {0x00, 0x0F}.
        byte[] byteArray = new BigInteger(str, 16).toByteArray();

        // 去掉符号位产生的前导0字节
        if (byteArray[0] == 0) {
            byte[] output = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, output, 0, output.length);
            return output;
        }
        return byteArray;
    }
}
