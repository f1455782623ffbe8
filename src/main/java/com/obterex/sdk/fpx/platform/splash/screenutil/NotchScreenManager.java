/*
 * A single, eagerly created instance only forwards notch display setup to the base library's class
 * of the same name. It adds no behaviour of its own.
 */
package com.obterex.sdk.fpx.platform.splash.screenutil;

import android.app.Activity;

/**
 * 刘海屏适配，交给基础库的 com.milavia.sdk.base.screenutil.NotchScreenManager.
 */
public final class NotchScreenManager {

    private static final NotchScreenManager sInstance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return sInstance;
    }

    public void setDisplayInNotch(Activity activity) {
        com.milavia.sdk.base.screenutil.NotchScreenManager.getInstance().setDisplayInNotch(activity);
    }
}
