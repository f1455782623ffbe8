/*
 * Singleton that lets an activity draw into the notch area and reports the notch rectangles
 * asynchronously from the decor view's insets.
 */
package com.milavia.sdk.base.screenutil;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏适配，基于 API 28 的 DisplayCutout；低版本视为无刘海.
 */
public final class NotchScreenManager {

    private static final NotchScreenManager sInstance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return sInstance;
    }

    /**
     * 允许内容延伸到刘海区域(短边).
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The edited attributes are applied only when they are set back on the window.
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * The insets exist only once the decor view is attached, so the result is delivered from a
     * post on the decor view (UI thread), never synchronously.
     */
    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> {
            // Starts as "no notch" with null rectangles, which is what callers get below API 28,
            // when there are no insets, or when there is no cutout.
            INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    info.notchRects = cutout.getBoundingRects();
                    // A cutout with no bounding rects still reports no notch, but notchRects is
                    // then an empty list rather than null.
                    info.hasNotch = !info.notchRects.isEmpty();
                }
            }
            callback.onResult(info);
        });
    }
}
