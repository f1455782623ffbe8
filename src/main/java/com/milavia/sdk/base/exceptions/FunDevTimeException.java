/*
 * Unchecked exception for development-time errors; its three constructors pass a message, a cause
 * or both to RuntimeException.
 */
package com.milavia.sdk.base.exceptions;

/**
 * 开发期异常
 */
public class FunDevTimeException extends RuntimeException {

    public FunDevTimeException(String msg) {
        super(msg);
    }

    public FunDevTimeException(Throwable cause) {
        super(cause);
    }

    public FunDevTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
