/*
 * Debounces clicks using two independent process-wide timestamps: isFastClick() uses a fixed 600
 * ms window, and isFastClick(interval) uses its own field, so the two windows never affect each
 * other.
 */
package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.log.FunLog;

public class FPClickUtils {

    private static long lastClickTime;
    private static long lastClickTimeInterval;

    /**
     * 点击事件防钭动
     *
     * @return 点击事件防钭动
     */
    synchronized public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: the last accepted click was at 1000 and this one is at 1500; 500 is less than
        // 600, so it counts as fast and the timestamp is left alone, meaning the window runs from
        // the last accepted click.
        if (time - lastClickTime < 600) {
            FunLog.d("FPClickUtils  fast click");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    synchronized public static boolean isFastClick(long interval) {
        long time = System.currentTimeMillis();
        if (time - lastClickTimeInterval < interval) {
            FunLog.d("FPClickUtils  fast click");
            return true;
        }
        lastClickTimeInterval = time;
        return false;
    }

}
