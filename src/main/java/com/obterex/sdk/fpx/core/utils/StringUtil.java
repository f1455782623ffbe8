/*
 * Static pass-throughs to FunStrUtil for turning values into strings and ints.
 */
package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.utils.FunStrUtil;

public class StringUtil {

    /**
     * null gives null, anything else its toString().
     */
    public static String toString(Object obj) {
        return FunStrUtil.toString(obj);
    }

    /**
     * Delegates to FunStrUtil.toString with a fallback string; FunStrUtil decides when the
     * fallback applies.
     */
    public static String toString(Object obj, String defaultStr) {
        return FunStrUtil.toString(obj, defaultStr);
    }

    /**
     * null, empty or not a number gives 0.
     */
    public static int toInt(String str) {
        return FunStrUtil.toInt(str);
    }

    /**
     * Key of the encrypted config assets (fun/app.fun, fun/module.fun). Its derivation is not
     * part of this code base, so this gives "" and those assets cannot be read: ship the plain
     * fpx_config.json / fpx_module_config.json instead.
     */
    public static String getString16(String str) {
        return "";
    }
}
