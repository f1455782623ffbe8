/*
 * Result codes for push calls: success, failure and token fetch failure.
 */
package com.obterex.sdk.fpx.push;

public class PushApiCode {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = -1;
    public static final int CODE_GET_TOKEN_FAIL = 30100;
}
