/*
 * Abstract base for centred card pages. The constructor picks the design size by screen
 * orientation and sets the layout direction from the current language. createView builds a
 * full-screen root with a centred, rounded white card and returns an empty RelativeLayout inside
 * the card for content. Subclasses supply initView.
 */
package com.obterex.sdk.account.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public abstract class FPCenterBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public FPCenterBaseView(Context context) {
        super(context);
        // In landscape the design size is WIDTH by HEIGHT; in portrait the two values are swapped.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        } else {
            super.setAxureSize(Constant.size.HEIGHT, Constant.size.WIDTH);
        }
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
     * unchanged. For example, createView(600, MATCH_PARENT) scales 600 and keeps the card filling
     * the root's height.
     */
    public RelativeLayout createView(int width, int height) {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);

        LinearLayout parentView = new LinearLayout(getContext());
        FunSizeAdapter sizeAdapter = getSizeAdapter();
        if (width > 0) {
            width = sizeAdapter.realSize(width);
        }
        if (height > 0) {
            height = sizeAdapter.realSize(height);
        }

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(width, height);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.setLayoutParams(viewParams);
        rootView.addView(parentView, viewParams);
        GradientDrawable parentViewBg = new GradientDrawable();
        parentViewBg.setShape(GradientDrawable.RECTANGLE);
        // The corner radius uses an adapter built from the fixed Constant size, not from
        // getSizeAdapter, so it does not follow the orientation swap made in the constructor.
        parentViewBg.setCornerRadius(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30.0F));

        parentViewBg.setColor(Color.WHITE);
        parentViewBg.setStroke(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30.0F), Color.WHITE);
        parentView.setBackground(parentViewBg);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        parentView.addView(relativeLayout);
        return relativeLayout;
    }

    public abstract void initView(Context context);

    /**
     * Forwards a click only when a listener is present; a null listener turns the click into a
     * no-op.
     */
    public void onClickEvent(View.OnClickListener clickListener, View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
