/*
 * Same three string arguments as the host listeners, under the name onModule.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * Listener the wrappers report their results to (see BaseWrapperManager.wrapperCallback).
 */
public interface OnWrapperListener {
    void onModule(String wrapperName, String funcName, String result);
}
