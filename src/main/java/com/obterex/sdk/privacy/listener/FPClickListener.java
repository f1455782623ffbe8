/*
 * Generic over the privacy view type, so one listener shape serves every view.
 */
package com.obterex.sdk.privacy.listener;

import android.view.View;

/**
 * Click on a button of a privacy view: the view it belongs to and the button clicked.
 */
public interface FPClickListener<T> {
    void onClick(T view, View v);
}
