/*
 * Thin static wrapper over one private SharedPreferences file named FILE_NAME, always resolved
 * from the application context. Typed put methods and remove queue their edits through apply,
 * while putSync commits at once and reports whether it succeeded. The one-argument getters fall
 * back to null, 0 or false when a key is absent.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class FunSPUtil {
    public static final String FILE_NAME = "fp_sdk__core_pref";
    /**
     * Starts true and flips to false for the rest of the process the first time Editor.apply() is
     * missing, after which every write commits synchronously.
     */
    private static boolean useApply = true;

    public static void putStr(Context ctx, String key, String val) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, val));
    }

    public static String getStr(Context ctx, String key) {
        return getStr(ctx, key, null);
    }

    public static String getStr(Context ctx, String key, String defVal) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defVal);
    }

    public static void putInt(Context ctx, String key, int val) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, val));
    }

    public static int getInt(Context ctx, String key) {
        return getInt(ctx, key, 0);
    }

    public static int getInt(Context ctx, String key, int defVal) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defVal);
    }

    public static void putBool(Context ctx, String key, boolean val) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, val));
    }

    public static boolean getBool(Context ctx, String key) {
        return getBool(ctx, key, false);
    }

    public static boolean getBool(Context ctx, String key, boolean defVal) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defVal);
    }

    public static void putLong(Context ctx, String key, long val) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, val));
    }

    public static long getLong(Context ctx, String key) {
        return getLong(ctx, key, 0);
    }

    public static long getLong(Context ctx, String key, long defVal) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, defVal);
    }

    /**
     * The value is dispatched by runtime type. Any other type, such as Double or null, adds
     * nothing, yet commit still runs and its result is returned. Commit writes to disk on the
     * calling thread.
     */
    public static boolean putSync(Context ctx, String key, Object val) {
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        }

        return editor.commit();
    }

    public static boolean contains(Context ctx, String key) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void remove(Context ctx, String key) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key));
    }

    /**
     * Clears the file named by the argument rather than FILE_NAME, so pass FILE_NAME to wipe this
     * class's own store.
     */
    public static void clear(Context ctx, String name) {
        apply(ctx.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear());
    }

    /**
     * apply() updates memory at once and writes to disk in the background, while commit() blocks.
     * The NoSuchMethodError branch lets platforms without apply() still persist through commit.
     */
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError e) {
            useApply = false;
            editor.commit();
        }
    }

}
