/*
 * Checked exception for general SDK failures; the constructors pass a message, a cause or both to
 * Exception.
 */
package com.milavia.sdk.base.exceptions;

/**
 * 全局异常
 */
public final class FunException extends Exception {

    public FunException(String name) {
        super(name);
    }

    public FunException(Throwable throwable) {
        super(throwable);
    }

    public FunException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
