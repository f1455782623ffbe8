/*
 * Parameterless callback: the listener learns only that a click happened, with no data.
 */
package com.obterex.sdk.account.callback;

public interface FPAccountDeleteCallback {
    void onClick();
}
