/*
 * Keeps process-wide Android handles in static fields: an application Context, the Application and
 * a list of live activities. setContext stores the application context, and getContext falls back
 * to framework-internal lookups when nothing has been set, caching the first non-null result.
 * Activity tracking works only after setApplication, because it registers the lifecycle callbacks
 * that add activities when they are created and remove them when they are destroyed.
 * getTopActivity reads the newest entry, and hasPermission wraps a runtime permission check so
 * that it never throws.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.obterex.sdk.tool.log.FunLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FPTool {

    private final static String TAG = "=tool= ";

    /**
     * Set by setContext or filled lazily by getContext; stays null if neither finds a context.
     */
    private static Context context;//mayBe null
    /**
     * Assigned only by setApplication; getApplication returns null until then.
     */
    private static Application application;
    /**
     * Kept in creation order, so the last element is the newest live activity. The synchronized
     * wrapper protects single add and remove calls, but compound reads must lock the list itself.
     */
    private static final List<Activity> LIST_ACTIVITY = Collections.synchronizedList(new ArrayList<Activity>());

    public static void setContext(Context context) {
        if (context != null) {
            // Stores the application context, not the argument, so passing an Activity does not
            // keep that Activity in a static field; a null argument leaves any earlier value
            // unchanged.
            FPTool.context = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        if (context == null) {
            try {
                // Tried only while nothing is cached. Both calls reach framework-internal classes,
                // so exceptions are ignored and null may still be returned.
                Application app = AppGlobals.getInitialApplication();
                if (app == null) {
                    app = ActivityThread.currentApplication();
                }
                if (app != null) {
                    context = app;
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        return context;
    }

    public static void setApplication(Application application) {
        if (application != null) {
            FPTool.application = application;
            // Each call registers another callback set; with two sets, every activity is added
            // twice and removed twice.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Only creation and destruction change the list; the other callbacks only log.
                    LIST_ACTIVITY.add(activity);
                    FunLog.i(TAG + "ActivityLife Created:" + activity.getClass());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    FunLog.i(TAG + "ActivityLife Started:" + activity.getClass());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    FunLog.i(TAG + "ActivityLife Resumed:" + activity.getClass());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    FunLog.i(TAG + "ActivityLife Paused:" + activity.getClass());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    FunLog.i(TAG + "ActivityLife Stopped:" + activity.getClass());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    FunLog.i(TAG + "ActivityLife SaveInstanceState:" + activity.getClass());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // remove(Object) drops the first matching entry, keeping the list to
                    // activities that have been created but not yet destroyed.
                    LIST_ACTIVITY.remove(activity);
                    FunLog.i(TAG + "ActivityLife Destroyed:" + activity.getClass());
                }
            });
        }
    }


    public static Application getApplication() {
        return application;

    }

    /**
     * Returns null when the list is empty or setApplication was never called. Paused and stopped
     * activities still count, because only destruction removes an entry.
     */
    public static Activity getTopActivity() {
        // Returns the most recently created activity that is still alive.
        synchronized (LIST_ACTIVITY) {
            // The emptiness check and get run under the list lock, so a concurrent remove cannot
            // empty the list between them.
            if (LIST_ACTIVITY.isEmpty()) return null;
            return LIST_ACTIVITY.get(LIST_ACTIVITY.size() - 1);
        }
    }
    /**
     *@param activity the activity used for the check
     *@param permission The name of the permission being checked.
     *@return {@code true} if the permission is granted (always on versions before M),
     * {@code false} if not or if the check fails.
     */
    public static boolean hasPermission(Activity activity,String permission) {
        try {
            // Below API 23, permissions are granted at install time, so the method returns true
            // without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ActivityCompat.checkSelfPermission(activity, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
