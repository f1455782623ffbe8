/*
 * Unchecked FunDevTimeException for an API called at a time it may not be; its constructors pass
 * straight through.
 */
package com.milavia.sdk.base.exceptions;

/**
 * 非法API调用异常
 * 当调用的方法，不能在此时被调用
 */
public class FunIllegalCallApiException extends FunDevTimeException {

    public FunIllegalCallApiException(String msg) {
        super(msg);
    }

    public FunIllegalCallApiException(Throwable cause) {
        super(cause);
    }

    public FunIllegalCallApiException(String message, Throwable cause) {
        super(message, cause);
    }

}
