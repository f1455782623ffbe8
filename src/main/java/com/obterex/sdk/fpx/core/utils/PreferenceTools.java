/*
 * Callers pass no context: each read fetches FunSdk's application context at call time.
 */
package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.FunSdk;

/**
 * Preferences of the core (file FunSPUtil.FILE_NAME) read with the SDK's application context.
 */
public class PreferenceTools {

    public static String getString(String key, String defValue) {
        return FunSPUtil.getStr(FunSdk.getAppContext(), key, defValue);
    }
}
