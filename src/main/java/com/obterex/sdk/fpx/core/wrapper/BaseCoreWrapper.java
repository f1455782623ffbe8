/*
 * Base class for pluggable wrappers that the core drives by string-named calls and by forwarding
 * host lifecycle events. Subclasses supply a name, a version, a callFunction dispatcher and a
 * WrapperLifecycleTemplate. Each lifecycle method forwards to that template and does nothing when
 * it is null. init stores the listener used to report back, so getWrapperListener returns null
 * until init runs. The attach, app-creation, permission and inner-communication hooks default to
 * logging, an empty list or nothing.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseCoreWrapper {
    /**
     * Set only by init; subclasses overriding init must call super.init or this stays null.
     */
    protected OnWrapperListener mWrapperListener;

    public abstract String getWrapperName();

    public abstract String getWrapperVersion();

    public void init(Map<String, String> data, OnWrapperListener listener) {
        FunLog.d(getWrapperName() + " init");
        mWrapperListener = listener;
    }

    public OnWrapperListener getWrapperListener() {
        return mWrapperListener;
    }

    public abstract Object callFunction(String funcName, Map<String, Object> data);

    public void attachBaseContext(Application application, Context context, String wrapperParam) {
        FunLog.d(getWrapperName() + "  attachBaseContext ");
    }

    public void applicationAttachBaseContext(Application application, Context context, String wrapperParam) {
        FunLog.d(getWrapperName() + "  attachBaseContext ");
    }

    public void appOnCreate(Context context) {
        FunLog.d(getWrapperName() + "  appOnCreate ");
    }


    /**
     * Each call returns a fresh empty list; subclasses override it to list the permissions they
     * need.
     */
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    /**
     * May return null. Each forwarding method calls it twice, once to check and once to use, so
     * implementations should return the same instance each time.
     */
    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    public void onStart() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onStart();
        }
    }

    public void onResume() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onResume();
        }
    }

    public void onPause() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onPause();
        }
    }

    public void onStop() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onStop();
        }
    }

    public void onRestart() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onNewIntent(intent);
        }
    }

    /**
     * Every request code is forwarded unchanged; any filtering by requestCode is left to the
     * template.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onDestroy();
        }
    }

    /**
     * The default ignores every call; subclasses override it to act on funcName with data.
     */
    public void innerCommunication(String funcName, Map<String, Object> data) {
    }
}
