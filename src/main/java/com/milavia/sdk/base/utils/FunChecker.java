/*
 * Argument guards that return their input unchanged so they can wrap an expression inline. They
 * throw NullPointerException for null, and IllegalArgumentException for a null or empty string or
 * a zero int.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import java.util.Objects;

public final class FunChecker {

    public static <T> T checkNotNull(T object, String msg) {
        return Objects.requireNonNull(object, msg);
    }

    public static String checkNotEmpty(String string, String msg) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException(msg);
        return string;
    }

    public static int checkNotZero(int number, String msg) {
        if (number == 0) throw new IllegalArgumentException(msg);
        return number;
    }
}
