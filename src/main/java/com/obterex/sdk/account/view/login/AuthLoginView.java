/*
 * Builds a login screen holding a toolbar and a single text button, sized through a FunSizeAdapter
 * chosen by screen orientation. Closing the toolbar and tapping the button are both forwarded to
 * the OnAuthLoginViewListener given to setOnViewListener. The click lambdas read the listener
 * field at tap time, so the listener can be set after construction.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;

public class AuthLoginView extends RelativeLayout {

    FunSizeAdapter funSizeAdapter;

    private OnAuthLoginViewListener listener;

    public AuthLoginView(Context context) {
        super(context);
        // Landscape passes WIDTH then HEIGHT to obtain and portrait passes them swapped, so sizes
        // scale against a design frame that matches the current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.HEIGHT, Constant.size.WIDTH);
        }
        // Without a loaded config the constructor returns before initView, leaving this layout
        // with no children at all.
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }
        initView();
    }

    private void initView() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-1, -1);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rootView, rootParams);

        ToolbarViewNew toolbarView = new ToolbarViewNew(getContext(), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The close handler does nothing while no listener has been set.
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });

        rootView.addView(toolbarView);

        TextView loginButton = new TextView(getContext());
        loginButton.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams loginButtonParams = new RelativeLayout.LayoutParams(-2, -2);
        loginButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button has no rule placing it below the toolbar, so its vertical position comes only
        // from this top margin of 362 design units scaled by funSizeAdapter.
        loginButtonParams.topMargin = funSizeAdapter.realSize(362);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        loginButton.setTextColor(Color.parseColor("#FFFE6918"));
        loginButton.setText(FunResUtil.getString("fp_account_ui__other_login"));
        loginButton.getPaint().setAntiAlias(true);

        rootView.addView(loginButton, loginButtonParams);
        loginButton.setOnClickListener(v -> {
            if (listener != null) {
                // The tap passes an empty string as the token, so the listener receives no token
                // value from this view.
                listener.onCallBackNext("");
            }
        });
    }

    public void setOnViewListener(OnAuthLoginViewListener listener) {
        this.listener = listener;
    }

    /**
     * Extends OnToolbarListener, which supplies the onToolbarClosed callback used by the toolbar
     * close handler.
     */
    public interface OnAuthLoginViewListener extends OnToolbarListener {
        void onCallBackNext(String token);
    }
}
