/*
 * Unity player activity that forwards every lifecycle, result, permission and configuration
 * callback to FPX.lifecycle, always after the superclass method has run. It also registers itself
 * with KGTools when created. Key presses are offered to FPX before Unity sees them.
 */
package com.obterex.sdk.fpx.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.obterex.sdk.fpx.core.FPX;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 在引用FPX UnityPlayer场景下：使用FpxUnityPlayerActivity替换com.unity3d.player.UnityPlayerActivity
 * 否则需要自己处理该类Activity的生命周期
 */
public class FpxUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass runs first, then FPX gets the same state bundle; every other lifecycle
        // hook below follows this order.
        FPX.lifecycle.onCreated(this, savedInstanceState);
        // The Unity tools bridge keeps this activity as its current one from creation on.
        KGTools.setCurrentActivity(this); // the activity of the Unity tools bridge (UnityBridge)
    }

    @Override
    protected void onStart() {
        super.onStart();
        FPX.lifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPX.lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPX.lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPX.lifecycle.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPX.lifecycle.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FPX.lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both FPX and KGPermissions receive every permission result, in that order.
        KGPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPX.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // FPX is told about destruction only after the Unity activity has finished its own
        // teardown.
        super.onDestroy();
        FPX.lifecycle.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When FPX reports the key as handled, the superclass never receives it.
        if(FPX.onKeyDown(keyCode,event)){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

}
