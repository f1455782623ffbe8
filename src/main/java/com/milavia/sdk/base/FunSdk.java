/*
 * Static entry point whose methods forward to the single shared FunSdkInternal instance, except
 * the logging switch, which goes straight to FunLog. The host app passes in its activity lifecycle
 * events through the on* methods, and they are relayed to every callback registered under a key.
 * onCreated also records the activity, and onResumed and onPaused drive the foreground flag that
 * isAppInForeground reports.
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

/**
 * @description 游戏sdk接口类，与lifecycle相关的接口，均由外部调用传入
 */
public final class FunSdk {

  static {
      // Runs once, when the class is first loaded, and logs this module's build identifiers.
      FunLog.logVersion("fp.fun-base", "1.15.0", "2.15.4", "c0d909f03d07556e3a0b9d25284c774cbaad73c7");
  }

  public static void setAppContext(Context context) {
    FunSdkInternal.sdk.setAppContext(context);
  }

  /**
   * Falls back to the stored activity's application context when none was set; returns null if
   * neither a context nor an activity has been supplied.
   */
  public static Context getAppContext() {
    return FunSdkInternal.sdk.getAppContext();
  }

  public static void setActivity(Activity activity) {
    // A null activity is ignored, so the previously stored one is kept; onCreated, by contrast,
    // stores whatever it receives.
    if (activity != null) {
        FunSdkInternal.sdk.setActivity(activity);
    }
  }

  public static Activity getActivity() {
    return FunSdkInternal.sdk.getActivity();
  }

  /**
   * A key registered again replaces its earlier callback, because callbacks are stored in a map
   * keyed by this object.
   */
  public static void registerLifecycleCallback(Object key, FunLifecycle.ILifecycleCallback callback) {
    FunSdkInternal.sdk.registerLifecycleCallback(key, callback);
  }

  public static void unregisterLifecycleCallback(Object key) {
    FunSdkInternal.sdk.unregisterLifecycleCallback(key);
  }

  public static void setLogEnable(boolean enable) {
    FunLog.setLogEnable(enable);
  }

  /**
   * Returned boxed, as FunLog supplies it.
   */
  public static Boolean getLogEnable() {
    return FunLog.getLogEnable();
  }

  public static void onCreated(
      Activity activity, Bundle savedInstanceState) {
    FunSdkInternal.sdk.onCreated(activity, savedInstanceState);
  }

  public static void onNewIntent(Intent intent) {
    FunSdkInternal.sdk.onNewIntent(intent);
  }

  public static void onStarted() {
    FunSdkInternal.sdk.onStarted();
  }

  public static void onRestarted() {
    FunSdkInternal.sdk.onRestarted();
  }

  public static void onResumed() {
    FunSdkInternal.sdk.onResumed();
  }

  public static void onPaused() {
    FunSdkInternal.sdk.onPaused();
  }

  public static void onStopped() {
    FunSdkInternal.sdk.onStopped();
  }

  public static void onDestroyed() {
    FunSdkInternal.sdk.onDestroyed();
  }

  public static void onConfigurationChanged(Configuration newConfig) {
    FunSdkInternal.sdk.onConfigurationChanged(newConfig);
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    FunSdkInternal.sdk.onActivityResult(requestCode, resultCode, data);
  }

  public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    FunSdkInternal.sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
  }

  public static void setBiInterface(BIInterface biInterface) {
    FunSdkInternal.sdk.setBiInterface(biInterface);
  }

  public static BIInterface getBiInterface() {
    return FunSdkInternal.sdk.getBiInterface();
  }

  /** 是否在正常的Activity生命周期范围内，在Pause 后为false， Resume后为true */
  public static boolean isAppInForeground() {
    // Also false before the first onResumed, since the flag starts false.
    return FunSdkInternal.sdk.isAppInForeground();
  }

  public static boolean isGlobal() {
    return FunSdkInternal.sdk.isGlobal();
  }

  /**
   * Despite the name, this overload sets the global flag, which starts as true.
   */
  public static void isGlobal(boolean global) {
    FunSdkInternal.sdk.setGlobal(global);
  }
}
