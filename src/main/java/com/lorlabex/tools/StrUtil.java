/*
 * Passes the tools' string calls, length and placeholder formatting, straight through to
 * FunStrUtil with the same arguments.
 */
package com.lorlabex.tools;

import com.milavia.sdk.base.utils.FunStrUtil;

/**
 * String helpers of the tools: the base layer's FunStrUtil under the names the tools call.
 */
public final class StrUtil {

    public static int length(CharSequence text) {
        return FunStrUtil.length(text);
    }

    /**
     * Fills "{0}", "{1}"... with the arguments in order.
     */
    public static String formatStr(String format, Object... args) {
        return FunStrUtil.format(format, args);
    }
}
