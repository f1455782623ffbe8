/*
 * Screen measurement helpers for the SDK's current activity: the largest display cutout inset, a
 * scale that fits a design size into the content view, and dp-to-pixel conversion.
 */
package com.obterex.fptickets.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.milavia.sdk.base.FunSdk;

import java.util.Arrays;
import java.util.List;

public class ScreenUtils {
    /**
     * Returns 0 below API 28, with no activity, before insets exist, or with no cutout.
     */
    public static int getMaxNotchWidth() {
        Activity activity = FunSdk.getActivity();
        if (activity == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null before the view is attached.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets == null) return 0;
            DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout == null) return 0;
            List<Integer> list = Arrays.asList(displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetLeft());
            return findMaxCutout(list);
        }
        return 0;
    }

    /**
     * The result starts at 0, so it is never negative and is 0 for an empty list.
     */
    private static int findMaxCutout(List<Integer> list) {
        int max = 0;
        for (Integer value : list) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * axureSize must hold a width and a height. It returns the largest scale that fits both
     * dimensions into the content view. For example, with 1080x1920 and 750x1334, min(1.44, 1.439)
     * gives 1.439. It returns 0 with no activity or before layout.
     */
    public static float calculateScale(int[] axureSize) {
        if (FunSdk.getActivity() == null) return 0.f;
        ViewGroup vg = FunSdk.getActivity().findViewById(android.R.id.content);
        return Math.min(1f * vg.getWidth() / axureSize[0], 1f * vg.getHeight() / axureSize[1]);
    }

    public static int dp2px(Context context, float value) {
        // The cast truncates, so 10 dp at density 2.75 gives 27.5, which becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getApplicationContext().getResources().getDisplayMetrics());
    }
}
