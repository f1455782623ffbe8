/*
 * No return value; parsing the result text is left to the host.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * Host listener passed to FPX.init; gets every wrapper result as
 * {"code":int,"msg":String,"data":Object|""} text.
 */
public interface OnFPXListener {
    void callback(String wrapperName, String funcName, String result);
}
