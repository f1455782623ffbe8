package com.milavia.sdk.base.event_notify;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunNotify {

    public interface Listener {
        void onTrigger(@NonNull String mainKey, @NonNull Map<String, Object> data);
    }

    /**
     * Public and mutable; the list is copy-on-write, so add, delete and SendEvent may run from
     * different threads.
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
                    sListeners = new CopyOnWriteArrayList<>();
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
        // The loop runs over a snapshot, so a listener may remove itself from inside onTrigger.
        for (Listener sListener : sListeners) {
            if (sListener == null) {
                continue;
            }
            // data is passed through as given and may be null.
            sListener.onTrigger(mainKey, data);
        }
    }
}
