package com.milavia.sdk.base.event_notify;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FunNotify {

    public interface Listener {
        void onTrigger(@NonNull String mainKey, @NonNull Map<String, Object> data);
    }

    /**
     * Public and mutable; the list is not synchronized, so add, delete and SendEvent from
     * different threads can race.
     */
    public static List<Listener> sListeners = null;

    /**
     * Double-checked creation; duplicates are allowed, so adding a listener twice notifies it
     * twice.
     */
    public static void add(@NonNull Listener l) {
        if (sListeners == null) {
            synchronized (FunNotify.class) {
                if (sListeners == null) {
                    sListeners = new ArrayList<>();
                }
            }
        }
        sListeners.add(l);
    }

    public static void delete(@NonNull Listener l) {
        if (sListeners != null) {
            sListeners.remove(l);
        }
    }

    public static void SendEvent(@NonNull String mainKey, Map<String, Object> data) {
        if (sListeners == null || sListeners.isEmpty()) {
            return;
        }
        // Removing a listener from inside onTrigger throws ConcurrentModificationException during
        // this loop.
        for (Listener sListener : sListeners) {
            if (sListener == null) {
                continue;
            }
            // data is passed through as given and may be null.
            sListener.onTrigger(mainKey, data);
        }
    }
}
