/*
 * Converts dp to pixels through the same ScreenUtils call that UIUtil.dp2px uses, so both give
 * equal results.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;

import com.obterex.fptickets.utils.ScreenUtils;

public final class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dp2px(context, dpValue);
    }
}
