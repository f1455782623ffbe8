/*
 * Generic callback taking an int status and data of type T, returning E to the caller.
 */
package com.obterex.sdk.account.callback;

public interface FPXCallback<T, E> {
    E callback(int success, T data);
}
