/*
 * Adapts FunLifecycle activity callbacks to BaseWrapperManager: each event goes, with its
 * arguments unchanged, to the shared manager instance, fetched on every call. Every method only
 * delegates, so the order and fan-out to individual wrappers are decided by BaseWrapperManager.
 */
package com.obterex.sdk.fpx.core.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * Registered with FunSdk at FPX.init; passes the Activity lifecycle events on to every wrapper
 * through BaseWrapperManager.
 */
public class LifecycleCallback implements FunLifecycle.ILifecycleCallback {

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // the wrappers have no onCreate hook
    }

    @Override
    public void onStarted() {
        BaseWrapperManager.getInstance().onStart();
    }

    @Override
    public void onResumed() {
        BaseWrapperManager.getInstance().onResume();
    }

    @Override
    public void onPaused() {
        BaseWrapperManager.getInstance().onPause();
    }

    @Override
    public void onStopped() {
        BaseWrapperManager.getInstance().onStop();
    }

    @Override
    public void onRestarted() {
        BaseWrapperManager.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        BaseWrapperManager.getInstance().onNewIntent(newIntent);
    }

    /**
     * No filtering by requestCode happens here; any matching is left to BaseWrapperManager or the
     * wrappers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This callback is named onRequestPermissionResult while the manager's method is
     * onRequestPermissionsResult; the arguments pass through unchanged.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BaseWrapperManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyed() {
        BaseWrapperManager.getInstance().onDestroy();
    }
}
