/*
 * Singleton adapter that plugs the platform module into the core wrapper framework. Every
 * lifecycle hook, function call and permission query is forwarded to PlatformWrapperInternal.
 * attachBaseContext, appOnCreate and init call the base class first, but the activity lifecycle
 * hooks forward only. A static block registers this module's version strings with FunLog once,
 * when the class is loaded.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

/**
 * 接入平台封装层
 *
 */
public class PlatformWrapper extends BaseCoreWrapper {
  static {
    FunLog.logVersion("fpx.wrapper.platform", "1.15.0", "2.15.2","fd1bb158ec0a4c090d424a3ac1fd2d171b917b3c");
  }
  private PlatformWrapper() {
  }
  public static PlatformWrapper getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformWrapper mInstance = new PlatformWrapper();
  }

  @Override
  public void attachBaseContext(Application application, Context context, String config) {
    // The base class runs first, so its state is set before the internal layer attaches.
    super.attachBaseContext(application, context, config);
    PlatformWrapperInternal.getInstance().attachBaseContext(context,config);
  }

  @Override
  public void appOnCreate(Context context) {
    super.appOnCreate(context);
    PlatformWrapperInternal.getInstance().appOnCreate(context);
  }

  @Override
  public void init(Map<String, String> param, OnWrapperListener listener) {
    super.init(param, listener);
    // The param map and listener go only to the base class. The internal init takes no arguments.
    PlatformWrapperInternal.getInstance().init();
  }

  @Override
  public String getWrapperName() {
    return this.getClass().getName();
  }

  @Override
  public Object callFunction(String function, Map<String, Object> obj) {
    // The internal layer's result is returned unchanged, including null.
    return PlatformWrapperInternal.getInstance().callFunction(function,obj);
  }

  @Override
  public void onStart() {
    // Activity lifecycle hooks skip the base class and only forward.
    PlatformWrapperInternal.getInstance().onStart();
  }

  @Override
  public void onResume() {
    PlatformWrapperInternal.getInstance().onResume();
  }

  @Override
  public void onPause() {
    PlatformWrapperInternal.getInstance().onPause();
  }

  @Override
  public void onStop() {
    PlatformWrapperInternal.getInstance().onStop();
  }

  @Override
  public void onRestart() {
    PlatformWrapperInternal.getInstance().onRestart();
  }

  @Override
  public void onNewIntent(Intent intent) {
    PlatformWrapperInternal.getInstance().onNewIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    PlatformWrapperInternal.getInstance().onActivityResult(requestCode,resultCode,data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    PlatformWrapperInternal.getInstance().onConfigurationChanged(newConfig);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    PlatformWrapperInternal.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
  }

  @Override
  public void onDestroy() {
    PlatformWrapperInternal.getInstance().onDestroy();
  }

  @Override
  public List<PermissionInfo> providerPermission() {
    return PlatformWrapperInternal.getInstance().providerPermission();
  }

  @Override
  public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
    // Returns null rather than a lifecycle template, because the lifecycle hooks above are
    // forwarded directly.
    return null;
  }

  @Override
  public String getWrapperVersion() {
    return "0.0.1-beta";
  }
}
