/*
 * Reads and writes strings and primitive values in one private SharedPreferences file named by
 * FILE_NAME. Writes go through apply. It saves with Editor.apply, and once apply is found to be
 * missing at runtime it uses a blocking commit for all later writes. putSync always commits and
 * returns the result. Each call opens the preferences again, and each write uses a new editor
 * carrying a single change.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreferences helper.
 */
public final class FunSPref {
    /**
     * Every method uses this file except clear, which takes the file name as a parameter.
     */
    public static final String FILE_NAME = "fun_sdk__base_pref";

    /**
     * Static and shared by all callers. Once it is set to false, it stays false for the rest of
     * the process.
     */
    private static boolean useApply = true;

    public static void putStr(Context context, String key, String value) {
        apply(context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .edit().putString(key, value));
    }

    public static String getStr(Context context, String key) {
        // A missing key returns null.
        return getStr(context, key, null);
    }

    public static String getStr(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        apply(context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .edit().putInt(key, value));
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // If the key was stored with a different type, for example by putStr, getInt throws
        // ClassCastException instead of returning the default.
        return context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static void putBool(Context context, String key, boolean value) {
        apply(context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .edit().putBoolean(key, value));
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        apply(context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .edit().putLong(key, value));
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .getLong(key, defValue);
    }

    /**
     * 同步保存数据, 返回 commit 结果.
     */
    public static boolean putSync(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE).edit();
        // Only String, Integer, Boolean, Long and Float values are written. A null value or any
        // other type leaves the editor empty, but it is still committed.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // commit blocks the calling thread until the write finishes and returns false if it fails.
        return editor.commit();
    }

    /**
     * Whether sp include key.
     *
     * @return has key or not
     */
    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE).contains(key);
    }

    public static void remove(Context context, String key) {
        apply(context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE)
                .edit().remove(key));
    }

    public static void clear(Context context, String spName) {
        // spName is not fixed to FILE_NAME, so this can empty any of the app's preference files.
        apply(context.getSharedPreferences(spName, Activity.MODE_PRIVATE)
                .edit().clear());
    }

    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (FunSPref.useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError e) {
            FunSPref.useApply = false;
            editor.commit();
        }
    }

}
