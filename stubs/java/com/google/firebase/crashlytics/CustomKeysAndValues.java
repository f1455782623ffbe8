// Stand-in for the Firebase Crashlytics SDK, for the example and the tests; not the real SDK.
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeysAndValues {

    /**
     * This stub keeps each value with its own type, such as Boolean or Integer, while Firebase
     * Crashlytics stores every custom value as a string.
     */
    final Map<String, Object> values;

    CustomKeysAndValues(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder putString(String key, String value) { values.put(key, value); return this; }

        public Builder putBoolean(String key, boolean value) { values.put(key, value); return this; }

        public Builder putInt(String key, int value) { values.put(key, value); return this; }

        public Builder putLong(String key, long value) { values.put(key, value); return this; }

        public Builder putFloat(String key, float value) { values.put(key, value); return this; }

        public Builder putDouble(String key, double value) { values.put(key, value); return this; }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(new LinkedHashMap<>(values));
        }
    }
}
