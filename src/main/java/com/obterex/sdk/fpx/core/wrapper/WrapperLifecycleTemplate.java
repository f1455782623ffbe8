/*
 * Gives a wrapper module one object that can receive every forwarded Activity lifecycle event.
 * Each hook is empty, so a module that overrides nothing still accepts all calls.
 * providerPermission is how a module tells the permission step what it needs before it is
 * initialised.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the Activity lifecycle calls a wrapper passes on (BaseCoreWrapper.onStart...onDestroy).
 * Every method does nothing by default; subclasses override only the events they need.
 */
public abstract class WrapperLifecycleTemplate {

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    /**
     * Permissions this module needs; none by default.
     */
    public List<PermissionInfo> providerPermission() {
        // A new list is built on each call, so a caller can add to it or merge it without changing
        // what another module returns.
        return new ArrayList<>();
    }
}
