/*
 * Shows a non-cancelable dialog saying a guest login failed, with one button that tries the guest
 * login again. The view is built the same way as the activation dialog: the current activity's
 * orientation picks the design size, the layout direction follows the language, and a transparent
 * full-screen root centers a white rounded card. The title, message and button text are string
 * resources looked up by name at runtime. showView() builds a new instance on the UI thread each
 * time, and the class keeps no static state.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class PlatformGuestLoginErrorView extends FunViewGroup<PlatformGuestLoginErrorView> {
	private  Configuration configuration;

	public PlatformGuestLoginErrorView(Context context) {
		super(context);
		if (configuration == null){
			// Orientation comes from the SDK's current activity, not from the context argument.
			configuration = FunSdk.getActivity().getResources().getConfiguration();
		}
		// Portrait selects a 750 by 1334 design size and any other orientation 1334 by 750; the
		// realSize() values below use these design units.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			super.setAxureSize(750, 1334);
		} else {
			super.setAxureSize(1334, 750);
		}
		setGroupAndViewId("platform", "PlatformActivationView");
		if (FunLanguageUtils.isLTR()) {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		} else {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
		}
		setCancelable(false);
		initView();
	}


	public static void showView() {
		// The view is constructed inside the runnable so that building and attaching happen on the
		// UI thread.
		ThreadUtil.runOnUI(() -> FunViewManager.showView(new PlatformGuestLoginErrorView(FunSdk.getActivity())));

	}

	private void initView() {
		setBackgroundColor(0);
		// Color 0 is transparent, so the full-screen root shows only the centered card.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 最外层主体
		LinearLayout container = new LinearLayout(getContext());
		// The card is 600 design units wide, as tall as its content and centered.
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600), ( ViewGroup.LayoutParams.WRAP_CONTENT));
		containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(containerLp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
		container.setGravity(Gravity.CENTER_VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(getSizeAdapter().realSize(30));
		background.setColor(Color.parseColor("#FFFFFF"));
		background.setStroke(getSizeAdapter().realSize(2), Color.BLACK);
		container.setBackground(background);
		addView(container);

		// 标题栏
		RelativeLayout titleRl = new RelativeLayout(getContext());
		ViewGroup.LayoutParams titleLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleRl.setLayoutParams(titleLp);
		container.addView(titleRl);

		// 标题
		TextView titleTv = new TextView(getContext());
		// A generated id is needed because the line images on each side of the title use START_OF
		// and END_OF rules that refer to it.
		titleTv.setId(FunResUtil.generateViewId());
		titleTv.setText(FunResUtil.getString("fpx_guest_login_fail_title"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Color.parseColor("#FF303030"));
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleRl.addView(titleTv, titleTvLp);

		ImageView lineLeft = new ImageView(getContext());
		RelativeLayout.LayoutParams lineLeftLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
		lineLeftLp.addRule(RelativeLayout.START_OF, titleTv.getId());
		lineLeftLp.addRule(RelativeLayout.CENTER_VERTICAL);
		lineLeftLp.setMarginEnd(getSizeAdapter().realSize(12));
		titleRl.addView(lineLeft, lineLeftLp);
		// 本地图片
		ImgLoader.load ("android_asset://fp_platform/fp__dialog_title_left.png").into(lineLeft);

		ImageView lineRight = new ImageView(getContext());
		RelativeLayout.LayoutParams lineRightLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
		lineRightLp.addRule(RelativeLayout.END_OF, titleTv.getId());
		lineRightLp.addRule(RelativeLayout.CENTER_VERTICAL);
		lineRightLp.setMarginStart(getSizeAdapter().realSize(12));
		titleRl.addView(lineRight, lineRightLp);
		ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(lineRight);


		// 提示语
		TextView tipsTv = new TextView(getContext());
		tipsTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tipsTv.setPadding(getSizeAdapter().realSize(10), getSizeAdapter().realSize(30), getSizeAdapter().realSize(10), getSizeAdapter().realSize(30));
		tipsTv.setGravity(Gravity.CENTER);
		// The connection message is shown when that string resolves to non-empty text. Otherwise
		// the generic guest-failure text is used. The chosen key is looked up a second time in
		// order to set the text.
		if (!TextUtils.isEmpty(FunResUtil.getString("fp_account_ui__internet_is_conn"))){
			tipsTv.setText(FunResUtil.getString("fp_account_ui__internet_is_conn"));
		}else {
			tipsTv.setText(FunResUtil.getString("fpx_guest_login_fail_content"));
		}
		tipsTv.setTextColor(Color.parseColor("#FF333333"));
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		container.addView(tipsTv);

		TextView nextTv = new TextView(getContext());
		// The button is full width and 81 design units tall, with a 30-unit gap above it below the
		// message.
		LinearLayout.LayoutParams nextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(81));
		nextLp.topMargin = getSizeAdapter().realSize(30);
		nextTv.setGravity(Gravity.CENTER);
		nextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nextTv.setText(FunResUtil.getString("fpx_guest_login_fail_button"));;
		nextTv.setTextColor(Color.parseColor("#FFFFFFFF"));
		// The button is always drawn in the solid orange state because there is no input to wait
		// for.
		refreshButtonDrawable(nextTv, true);
		container.addView(nextTv, nextLp);

		// 按钮点击事件
		nextTv.setOnClickListener(v -> {
			// The extra data carries type guest, so login() receives the same guest request again.
			Map<String, Object> extraData = new HashMap<>();
			extraData.put("type", "guest");
			PlatformWrapperExternal.getInstance().login(extraData);
			// The view closes right after the login starts. A later showView() call builds a new
			// instance.
			closeCurrentView();
		});
	}

	/**
	 * The same drawing as in the activation dialog: true gives solid #FE6917 and false gives
	 * #FFC3A2. Only true is passed here.
	 */
	private void refreshButtonDrawable(View tv, boolean isFocus) {
		GradientDrawable bgOrangeIcon = new GradientDrawable();
		bgOrangeIcon.setShape(GradientDrawable.RECTANGLE);
		bgOrangeIcon.setCornerRadius(getSizeAdapter().realSize(15));
		bgOrangeIcon.setColor(Color.parseColor(isFocus ? "#FE6917" : "#FFC3A2"));
		tv.setBackground(bgOrangeIcon);
	}

}
