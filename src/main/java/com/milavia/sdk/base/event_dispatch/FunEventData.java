/*
 * Holds an event's payload as a map from String keys to any value, with typed getters that check
 * the stored value's boxed class and return a default instead of converting or throwing. putAll
 * ignores a null map, so callers can pass optional maps straight in.
 */
package com.milavia.sdk.base.event_dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class FunEventData extends HashMap<String, Object> {

    @Override
    public void putAll(@Nullable Map<? extends String, ?> m) {
        if (m == null) {
            return;
        }
        super.putAll(m);
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to, so a mismatched type fails
     * with ClassCastException only at the call site.
     */
    public <V> V get(@NonNull String key) {
        return (V) super.get(key);
    }

    /**
     * A missing key gives null, while a stored value that is not a String makes the cast throw
     * ClassCastException.
     */
    @Nullable
    public String getStr(@NonNull String key) {
        return (String) super.get(key);
    }

    public int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    /**
     * Only an Integer matches, so a stored 5L or 5.0 returns defValue.
     */
    public int getInt(@NonNull String key, int defValue) {
        Object obj = super.get(key);
        if (obj instanceof Integer) {
            return (int) obj;
        }
        return defValue;
    }

    public boolean getBool(@NonNull String key) {
        return getBool(key, false);
    }

    public boolean getBool(@NonNull String key, boolean defValue) {
        Object obj = super.get(key);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return defValue;
    }

    public double getDouble(@NonNull String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(@NonNull String key, double defValue) {
        Object obj = super.get(key);
        if (obj instanceof Double) {
            return (double) obj;
        }
        return defValue;
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, 0);
    }

    /**
     * Accepts a stored Double or Float and narrows it with floatValue; Integer and Long values
     * return defValue.
     */
    public float getFloat(@NonNull String key, float defValue) {
        Object obj = super.get(key);
        if (obj instanceof Double || obj instanceof Float) {
            return ((Number) obj).floatValue();
        }
        return defValue;
    }

    public long getLong(@NonNull String key) {
        return getLong(key, 0);
    }

    /**
     * Widens a stored Integer or Long; any other type, such as a Double 3.0, returns defValue.
     */
    public long getLong(@NonNull String key, long defValue) {
        Object obj = super.get(key);
        if (obj instanceof Integer || obj instanceof Long) {
            return ((Number) obj).longValue();
        }
        return defValue;
    }
}
