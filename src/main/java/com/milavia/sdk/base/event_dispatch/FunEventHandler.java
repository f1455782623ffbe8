/*
 * Delivers events to registered listeners on the Android main thread. A caller gets a FunEvent
 * from buildEvent, sets a tag or id plus optional data, callback and callback thread, and post()
 * queues it on the main-looper Handler. handleMessage then hands that same event object to each
 * listener in turn. A listener that answers calls tryCallback on the event, which runs the
 * caller's Callback on the thread picked by backToUIThread or backToWorkThread, or inline
 * otherwise. The listener set is guarded by a lock on the FunEventHandler class, which every
 * instance shares.
 */
package com.milavia.sdk.base.event_dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FunEventHandler {

    public interface FunEventListener {

        void onFunEventReceive(@NonNull FunEvent event);
    }

    public interface Callback {

        void onCallback(@NonNull FunEventData data);
    }

    /**
     * Bound to the main looper, so handleMessage and every listener call run on the main thread
     * whichever thread posted the event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Iterates over a copy taken under the register lock, so listeners may register or
            // unregister from any thread, or from inside a listener, during dispatch.
            List<FunEventListener> listeners;
            synchronized (FunEventHandler.class) {
                listeners = new ArrayList<>(mListeners.keySet());
            }
            for (FunEventListener listener: listeners) {
                if (listener == null) {
                    continue;
                }
                listener.onFunEventReceive((FunEvent) msg.obj);
            }
        }
    };

    /**
     * Used as a set: values are always null, and a listener registered twice is kept once, as
     * judged by its equals and hashCode.
     */
    private final HashMap<FunEventListener, Void> mListeners = new HashMap<>();

    public void register(@NonNull FunEventListener l) {
        synchronized (FunEventHandler.class) {
            FunLog.d("[FunEventHandler|register] {0}", l.getClass().getName());
            mListeners.put(l, null);
        }
    }

    public void unregister(@NonNull FunEventListener l) {
        synchronized (FunEventHandler.class) {
            mListeners.remove(l);
        }
    }

    public FunEvent buildEvent() {
        return new FunEvent(mHandler);
    }

    /**
     * Can only be created through buildEvent because the constructor is private; each setter
     * returns this for chaining.
     */
    public static class FunEvent {

        private static final int UI_THREAD = 1;

        private static final int WORK_THREAD = 2;

        @NonNull
        private final Handler mHandler;

        private int mId;

        private String mTag;

        private FunEventData mData;

        private Callback mCallback;

        /**
         * Stays 0 until backToUIThread or backToWorkThread is called, and 0 makes tryCallback run
         * the callback on the calling thread.
         */
        private int mBackThread;

        private FunEvent(@NonNull Handler handler) {
            mHandler = handler;
        }

        public FunEvent setId(int id) {
            mId = id;
            return this;
        }

        public int id() {
            return mId;
        }

        public FunEvent setTag(@NonNull String tag) {
            mTag = tag;
            return this;
        }

        public String tag() {
            return mTag;
        }

        public FunEvent put(@NonNull String key, @NonNull Object val) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.put(key, val);
            return this;
        }

        public FunEvent putAll(@Nullable Map<String, Object> map) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.putAll(map);
            return this;
        }

        public FunEventData data() {
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData;
        }

        /**
         * Creates the empty data map first, so a missing payload gives null rather than a
         * NullPointerException.
         */
        public <V> V getVal(@NonNull String key) {
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData.get(key);
        }

        public FunEvent setCallback(@NonNull Callback callback) {
            mCallback = callback;
            return this;
        }

        public FunEvent backToUIThread() {
            mBackThread = UI_THREAD;
            return this;
        }

        public FunEvent backToWorkThread() {
            mBackThread = WORK_THREAD;
            return this;
        }

        /**
         * Without a callback this returns at once; with one, the default branch covers an event on
         * which neither back-to method was called.
         */
        public void tryCallback(@NonNull FunEventData data) {
            if (mCallback == null) {
                return;
            }
            switch (mBackThread) {
                case UI_THREAD:
                    ThreadUtil.runOnUI(() -> mCallback.onCallback(data));
                    break;
                case WORK_THREAD:
                    ThreadUtil.exec(() -> mCallback.onCallback(data));
                    break;
                default:
                    mCallback.onCallback(data);
                    break;
            }
        }

        /**
         * An event with no tag and an id of 0 is rejected; otherwise the event itself travels in
         * msg.obj with what set to 0.
         */
        public void post() {
            if (mTag == null && mId == 0) {
                throw new IllegalArgumentException("[FunEventHandler|FunEvent] Please set tag or id");
            }
            Message.obtain(mHandler, 0, this).sendToTarget();
        }
    }
}
