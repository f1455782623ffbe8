/*
 * Keeps a synchronized list of living activities, fed by an application-wide lifecycle callback,
 * plus a game activity that is set separately. After register, created activities are appended and
 * destroyed ones removed. The last entry is therefore the newest living activity, which
 * getTopActivity returns.
 */
package com.obterex.sdk.fpx.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks the live activities of the app (registered from FPXApplication.attachBaseContext) and
 * keeps the game activity given by FPX.lifecycle.onCreated.
 */
public class ActivityStackManager {

    /**
     * Live activities in creation order; an activity is removed when it is destroyed.
     */
    private final List<Activity> mActivityList = Collections.synchronizedList(new ArrayList<Activity>());

    /**
     * Independent of the list: only setGameActivity changes it, and the destroy callback leaves it
     * as it is.
     */
    private Activity mGameActivity;

    private static class InstanceImpl {
        private static final ActivityStackManager mInstance = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private ActivityStackManager() {
    }

    /**
     * Call once: each call adds another callback, and a second call would add every activity to
     * the list twice.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
                FunLog.d("ActivityStackManager created: " + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes one occurrence by equals; Activity does not override equals, so this
                // matches by identity.
                mActivityList.remove(activity);
                FunLog.d("ActivityStackManager destroyed: " + activity.getClass().getName());
            }
        });
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    /**
     * The most recently created activity still alive, or null when none is.
     */
    public Activity getTopActivity() {
        // Locking the list itself keeps isEmpty and get atomic together, as
        // Collections.synchronizedList requires for compound access. Example: creating A then B
        // gives B; once B is destroyed, A.
        synchronized (mActivityList) {
            return mActivityList.isEmpty() ? null : mActivityList.get(mActivityList.size() - 1);
        }
    }
}
