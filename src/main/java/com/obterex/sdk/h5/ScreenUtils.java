/*
 * Measures screen geometry from FunSdk's current activity: the largest display-cutout safe inset,
 * and a scale of the content view against a design size; both feed the topSafe page parameter.
 * Each returns 0 when the activity or the data it needs is unavailable.
 */
package com.obterex.sdk.h5;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.milavia.sdk.base.FunSdk;

import java.util.Arrays;
import java.util.List;

/**
 * 屏幕相关的辅助类
 */
public class ScreenUtils {

    /**
     * 获取到灵动岛（刘海屏）的尺寸
     *
     * @return 返回灵动岛（刘海屏）的宽度，如果不是则返回0
     */
    public static int getMaxNotchWidth() {
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            return 0;
        }
        // Display cutouts exist only from API 28, so earlier devices report 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow()
                .getDecorView()
                .getRootWindowInsets();
        // Root insets are null until the decor view is attached, for example when this is called
        // too early.
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();

        if (cutout == null) {
            return 0;
        }

        // Takes the largest of the four insets whichever edge the cutout is on, e.g. top 80 and
        // the others 0 gives 80.
        return findMaxCutout(Arrays.asList(
                cutout.getSafeInsetBottom(),
                cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(),
                cutout.getSafeInsetLeft()));
    }

    private static int findMaxCutout(List<Integer> cutouts) {
        int maxCutout = 0;
        for (int cutout : cutouts) {
            if (cutout > maxCutout) {
                maxCutout = cutout;
            }
        }
        return maxCutout;
    }

    public static float calculateScale(int[] axureSize) {
        if(FunSdk.getActivity() == null) {
            return 0;
        }
        ViewGroup viewGroup = (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
        // Uses the smaller axis ratio so the design fits both ways: content of 1600x720 against
        // {1280,720} gives min(1.25, 1.0) = 1.0, and an unmeasured view of size 0 gives 0.
        float widthScale = viewGroup.getWidth() * 1.f/ axureSize[0];
        float heightScale = viewGroup.getHeight() * 1.f / axureSize[1];
        return Math.min(widthScale, heightScale);
    }

}
