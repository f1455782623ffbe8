/*
 * Gives the tools a WebView type of their own by extending FunWebView with only a context
 * constructor.
 */
package com.lorlabex.tools.widget;

import android.content.Context;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

/**
 * The tools' WebView: the base layer's FunWebView (whose log tag still reads KGWebView).
 */
public class KGWebView extends FunWebView {

    public KGWebView(Context context) {
        super(context);
    }
}
