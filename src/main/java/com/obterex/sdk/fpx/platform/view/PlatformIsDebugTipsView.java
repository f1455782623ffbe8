/*
 * Places a small fixed text badge in the bottom end corner of the current activity. getInstance()
 * caches one view for the current activity, and showView() attaches that view through
 * FunViewManager on the UI thread. closeCurrentView() is overridden to detach the view from its
 * parent on a later pass of the UI thread.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * Small badge at the bottom end corner that does not block touches. It is held as a lazy
 * singleton, so every show within one activity reuses one instance.
 */
public class PlatformIsDebugTipsView extends FunViewGroup<PlatformIsDebugTipsView> {
	private  Configuration configuration;
	/**
	 * The field is public and static, so the cache is process-wide. It keeps a reference to the
	 * activity the view was built with until getInstance() replaces it.
	 */
	public  static   PlatformIsDebugTipsView  view ;


	/**
	 * Not synchronized. Callers are expected to reach it from the UI thread, as showView() does.
	 * The cached view is rebuilt when the current activity differs from the one it was built with.
	 */
	public static   PlatformIsDebugTipsView  getInstance() {
		// The check compares contexts by identity, so a new activity instance triggers a rebuild
		// even when it is of the same class.
		if (view == null || view.getContext() != FunSdk.getActivity()) {
			view = new PlatformIsDebugTipsView(FunSdk.getActivity());
		}
		return view;
	}
	private PlatformIsDebugTipsView(Context context) {
		super(context);
		if (configuration == null) {
			configuration = FunSdk.getActivity().getResources().getConfiguration();
		}
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			super.setAxureSize(750, 1334);
		} else {
			super.setAxureSize(1334, 750);
		}
		setGroupAndViewId("platform", "debugTipsView");
		if (FunLanguageUtils.isLTR()) {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		} else {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
		}
		setCancelable(false);
		initView();
	}

	public static void showView() {
		ThreadUtil.runOnUI(() -> FunViewManager.showView(getInstance()));
	}

	private void initView() {

		setBackgroundColor(0);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 最外层主体
		LinearLayout container = new LinearLayout(getContext());
		// The container wraps its text and sits at the bottom and end edges of the full-screen
		// root, 20 design units in from the end.
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ( ViewGroup.LayoutParams.WRAP_CONTENT));
		containerLp.setMarginEnd(getSizeAdapter().realSize(20));
		containerLp.addRule(RelativeLayout.ALIGN_PARENT_END);
		containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.setLayoutParams(containerLp);
		container.setOrientation(LinearLayout.HORIZONTAL);

		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(getSizeAdapter().realSize(5));
		// #88000000 is black at alpha 0x88, which is about 53% opaque.
		background.setColor(Color.parseColor("#88000000"));
		container.setBackground(background);
		addView(container);


		// 提示语
		TextView tipsTv = new TextView(getContext());
		tipsTv.setTextColor(Color.WHITE);
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		tipsTv.setText("sndbox:2.15.2");
		container.addView(tipsTv);
	}



	@Override
	public void closeCurrentView() {
		// The removal is posted to the view's message queue, so it runs on the UI thread after the
		// current pass. Nothing is removed when the parent is not a ViewGroup.
		post(() -> {
			ViewParent parent = this.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(viewImpl());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines every touch event, so it passes back to the parent and the
		// views below.
		return false;
	}

}
