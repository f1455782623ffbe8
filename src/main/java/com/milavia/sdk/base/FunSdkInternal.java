/*
 * Keeps the SDK's shared state in one static instance: application context, current activity, BI
 * interface, a global flag, a foreground flag and a map of lifecycle callbacks keyed by
 * caller-chosen tags. Registration and removal go through ThreadUtil.runOnUI. Each lifecycle
 * method takes a snapshot of the registered callbacks and invokes the matching method on every
 * non-null one. onCreated stores the activity, and onResumed and onPaused update the foreground
 * flag, before notifying, so callbacks already see the new state.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 *
 * @description sdk的内部实现类,外部无法访问此类，只能从 FunSdk访问
 */
final class FunSdkInternal {

  private Context mAppContext;
  private Activity mActivity;
  private BIInterface mBiInterface;
  /** 在activity生命周期范围为true */
  private boolean isAppInForeground = false;

  /**
   * Starts true and changes only through setGlobal.
   */
  private boolean isGlobal = true;

  /**
   * Created eagerly when the class loads and shared by every FunSdk call.
   */
  static final FunSdkInternal sdk = new FunSdkInternal();

  /**
   * A tag maps to at most one callback, and HashMap gives no fixed order in which callbacks are
   * notified.
   */
  private final HashMap<Object, FunLifecycle.ILifecycleCallback> mLifecycleCallbacks =
      new HashMap<Object, FunLifecycle.ILifecycleCallback>();

  void setAppContext(Context appContext) {
    mAppContext = appContext;
  }

  Context getAppContext() {
    // Lazily filled from the activity the first time it is read while unset; once filled it stays
    // cached even if a different activity is stored later.
    if (mAppContext == null && mActivity != null) {
      mAppContext = mActivity.getApplicationContext();
    }

    return mAppContext;
  }

  /**
   * Logs the current value on every query.
   */
  Boolean isAppInForeground() {
    FunLog.d("isAppInForeground:" + this.isAppInForeground);
    return this.isAppInForeground;
  }

  void setActivity(Activity activity) {
    mActivity = activity;
  }

  Activity getActivity() {
    return mActivity;
  }

  void registerLifecycleCallback(
      final Object tag, final FunLifecycle.ILifecycleCallback callback) {
    // put replaces any callback already stored under the same tag.
    ThreadUtil.runOnUI(() -> mLifecycleCallbacks.put(tag, callback));
  }

  void unregisterLifecycleCallback(final Object tag) {
      // Removing a tag that was never registered leaves the map unchanged.
      ThreadUtil.runOnUI(() -> mLifecycleCallbacks.remove(tag));
  }

  void onCreated(Activity activity, Bundle savedInstanceState) {
    // Stored even when null, and before notifying, so callbacks that read the activity get the new
    // one.
    mActivity = activity;
    // Null when nothing is registered, which is why the loop is guarded.
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onCreated(savedInstanceState);
        }
      }
    }
  }

  void onNewIntent(Intent intent) {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onNewIntent(intent);
        }
      }
    }
  }

  void onStarted() {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onStarted();
        }
      }
    }
  }

  void onRestarted() {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onRestarted();
        }
      }
    }
  }

  void onResumed() {
    // Set before notifying, so a callback that queries isAppInForeground already gets true.
    this.isAppInForeground = true;
    FunLog.d("onResumed isAppInForeground:" + this.isAppInForeground);
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onResumed();
        }
      }
    }
  }

  void onPaused() {

    // Cleared before notifying, so callbacks already see the app as not in the foreground.
    this.isAppInForeground = false;
    FunLog.d("onPaused isAppInForeground:" + this.isAppInForeground);

    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onPaused();
        }
      }
    }
  }

  void onStopped() {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onStopped();
        }
      }
    }
  }

  void onDestroyed() {
    // Only this event swallows any Throwable: a throwing callback stops the rest from being
    // notified, but nothing propagates to the caller.
    try {
      final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

      if (callbacks != null) {
        for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
          if (callback != null) {
            callback.onDestroyed();
          }
        }
      }
    } catch (Throwable th) {

    }
  }

  void onConfigurationChanged(Configuration configuration) {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onConfigurationChanged(configuration);
        }
      }
    }
  }

  void onActivityResult(int requestCode, int resultCode, Intent data) {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  void onRequestPermissionResult(
      int requestCode, String[] permissions, int[] grantResults) {
    final Collection<FunLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();

    if (callbacks != null) {
      for (final FunLifecycle.ILifecycleCallback callback : callbacks) {
        if (callback != null) {
          callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
      }
    }
  }

  private Collection<FunLifecycle.ILifecycleCallback> collectLifecycleCallbacks() {

    // A copy, so a callback may unregister itself while the others are notified.
    if (mLifecycleCallbacks.size() > 0) {
      // Returns null rather than an empty list when the map is empty; e.g. 0 entries give null, 2
      // entries give a 2-element list in HashMap iteration order.
      return new ArrayList<>(mLifecycleCallbacks.values());
    }

    return null;
  }

  public void setBiInterface(BIInterface biInterface) {
    this.mBiInterface = biInterface;
  }

  public BIInterface getBiInterface() {
    return this.mBiInterface;
  }


  public boolean isGlobal() {
    return isGlobal;
  }

  public void setGlobal(boolean global) {
    isGlobal = global;
  }

}
