/*
 * Declares two parameterless callbacks, one for a back action and one for a close action.
 */
package com.obterex.sdk.account.view.widget;

public interface OnToolbarExListener {
    void onToolbarBacked();

    void onToolbarClosed();
}
