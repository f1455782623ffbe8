/*
 * Single-value callback used by the PushServerAPI requests.
 */
package com.obterex.sdk.push.listener;

public interface ResultCallback<T> {

    void onResult(T value);
}
