/*
 * Same three string arguments as OnFPXListener: wrapper name, function name and result.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * Extra hook that also receives every wrapper result, set through FPXInternal.setBridgeHookListener.
 */
@Deprecated
public interface OnBridgeHookListener {
    void callback(String wrapperName, String funcName, String result);
}
