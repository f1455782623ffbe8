/*
 * Single-method listener, usable as a lambda or anonymous class.
 */
package com.obterex.sdk.account.view.widget;

/**
 * Callback for the toolbar's close action (pages without a back button).
 */
public interface OnToolbarListener {
    void onToolbarClosed();
}
