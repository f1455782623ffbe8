/*
 * Shows a non-cancelable activation-code dialog built in code and feeds the entered code into the
 * login flow. showView() and closeView() both clear the static mActivationCode, then open or close
 * the view by its group and view id pair. While the view is open, typing switches the activate
 * button between two colors. The switch button closes the view and asks the platform module to
 * switch accounts. The activate button copies the code into AccountManager before calling login(),
 * and leaves the view open. Opening the view and each user action are traced as
 * activation_code_page events, each with an action and a code field.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class PlatformActivationView extends FunViewGroup<PlatformActivationView> {
	private  Configuration configuration;
	/**
	 * Static, so every instance shares it. It holds the last submitted code and is reset to empty
	 * on each show and close.
	 */
	public static String mActivationCode = "";

	public PlatformActivationView(Context context) {
		super(context);
		if (configuration == null){
			// Orientation comes from the SDK's current activity, not from the context argument.
			configuration = FunSdk.getActivity().getResources().getConfiguration();
		}
		// Portrait selects a 750 by 1334 design size and any other orientation 1334 by 750; the
		// getSizeAdapter().realSize() values below use these design units.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			super.setAxureSize(750, 1334);
		} else {
			super.setAxureSize(1334, 750);
		}
		// closeView() passes this same group and id pair to FunViewManager to find and close the
		// view.
		setGroupAndViewId("platform", "PlatformActivationView");
		// The layout direction follows the language, so the title line images and the button row
		// are mirrored for right-to-left languages.
		if (FunLanguageUtils.isLTR()) {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		} else {
			setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
		}
		setCancelable(false);
		initView();
	}

	public static void showView() {
		mActivationCode = "";
		// The code is cleared on the calling thread, while the view is built inside the runnable
		// so that construction and attachment happen on the UI thread.
		ThreadUtil.runOnUI(() -> FunViewManager.showView(new PlatformActivationView(FunSdk.getActivity())));
	}

	public static void closeView() {
		mActivationCode = "";
		FunViewManager.closeView("platform", "PlatformActivationView");
	}

	private void initView() {
		// Tracing is wrapped in a Throwable catch so that a failure in the log agent cannot stop
		// the view from being built. Each later trace call uses the same pattern.
		try {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("action", "open");
			info.put("code", "");
			FPXLogAgent.getInstance().traceEvent("activation_code_page", "core", info);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Color 0 is fully transparent. The full-screen root therefore shows only the centered
		// card.
		setBackgroundColor(0);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 最外层主体
		LinearLayout container = new LinearLayout(getContext());
		// The card is 600 design units wide and as tall as its content, and it is centered in the
		// full-screen root.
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
		// A generated id is needed because the two line images beside the title use START_OF and
		// END_OF rules that refer to this id.
		titleTv.setId(FunResUtil.generateViewId());
		titleTv.setText("输入激活码");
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

		// 取消按钮
		ImageView cancel = new ImageView(getContext());
		RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(40), getSizeAdapter().realSize(40));
		// The close icon is laid out but hidden. Its handler closes the view, traces a close event
		// and then logs out.
		cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(v -> {
			closeView();
			try {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("action", "close");
				info.put("code", "");
				FPXLogAgent.getInstance().traceEvent("activation_code_page", "core", info);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			PlatformWrapperExternal.getInstance().logout(null);
		});
		cancelLp.addRule(RelativeLayout.ALIGN_PARENT_END);
		titleRl.addView(cancel, cancelLp);
		ImgLoader.load("android_asset://fp_platform/fp__dialog_closed.png").into(cancel);


		// 提示语
		TextView tipsTv = new TextView(getContext());
		tipsTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tipsTv.setPadding(getSizeAdapter().realSize(10), getSizeAdapter().realSize(30), getSizeAdapter().realSize(10), getSizeAdapter().realSize(30));
		tipsTv.setGravity(Gravity.CENTER);
		tipsTv.setText("本游戏处于测试阶段，请输入您的激活码验证成功后再进入游戏。每个激活码仅能激活一个账号。");
		tipsTv.setTextColor(Color.parseColor("#FF666666"));
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		container.addView(tipsTv);

		// 输入框
		GradientDrawable etBg = new GradientDrawable();
		etBg.setShape(GradientDrawable.RECTANGLE);
		etBg.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
		etBg.setColor(Color.parseColor("#FFFFFF"));
		etBg.setStroke(1, Color.parseColor("#DDDDDD"));

		EditText activationCodeEt = new EditText(getContext());
		activationCodeEt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(81)));
		activationCodeEt.setSingleLine();
		activationCodeEt.setGravity(Gravity.CENTER);
		activationCodeEt.setBackground(etBg);
		// The size is given in pixels from dip2px(15), so it matches 15dp like the other labels,
		// which are sized in dip.
		activationCodeEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 15));
		activationCodeEt.setTextColor(Color.parseColor("#333333"));
		activationCodeEt.setHint("请输入激活码");
		activationCodeEt.setHintTextColor(Color.parseColor("#C3C3C5"));
		activationCodeEt.setInputType(InputType.TYPE_CLASS_TEXT);
		// The keyboard shows a Done action and does not switch to fullscreen extract mode, so the
		// dialog stays visible while the user types in landscape.
		activationCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		activationCodeEt.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 10), 0);
		container.addView(activationCodeEt);


		LinearLayout buttonLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams buttonLLLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLLLp.topMargin = getSizeAdapter().realSize(40);
		buttonLL.setOrientation(LinearLayout.HORIZONTAL);

		TextView nextTv = new TextView(getContext());
		// Both buttons have width 0 and weight 1, so they split the row evenly after the switch
		// button's 20-unit margin.
		LinearLayout.LayoutParams nextLp = new LinearLayout.LayoutParams(0, getSizeAdapter().realSize(81), 1);
		nextTv.setGravity(Gravity.CENTER);
		nextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nextTv.setText("激活游戏");
		nextTv.setTextColor(Color.parseColor("#FFFFFFFF"));
		// The button starts in the pale #FFC3A2 state because the field is empty at this point.
		refreshButtonDrawable(nextTv, false);

		// 切换账号
		TextView cancelTv = new TextView(getContext());
		LinearLayout.LayoutParams cancelTvLp = new LinearLayout.LayoutParams(0, getSizeAdapter().realSize(81), 1);
		cancelTvLp.rightMargin = getSizeAdapter().realSize(20);
		cancelTv.setGravity(Gravity.CENTER);
		cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cancelTv.setText("切换账号");
		cancelTv.setTextColor(Color.parseColor("#FE6917"));
		refreshCancelButtonDrawable(cancelTv);
		// The switch button is added first, so it sits at the start side and the activate button
		// at the end.
		buttonLL.addView(cancelTv, cancelTvLp);
		buttonLL.addView(nextTv, nextLp);
		container.addView(buttonLL, buttonLLLp);


		activationCodeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the color follows the text. The button stays clickable either way, so its
				// click handler checks again for an empty field.
				refreshButtonDrawable(nextTv, s != null && !s.toString().isEmpty());
			}
		});

		// 按钮点击事件
		cancelTv.setOnClickListener(v -> {
			// The view closes before the platform call, and closeView() also clears the stored
			// code.
			closeView();
			try {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("action", "switch");
				info.put("code", "");
				FPXLogAgent.getInstance().traceEvent("activation_code_page", "core", info);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			FPX.call("platform", "switchForActivation", null);
		});

		nextTv.setOnClickListener(v -> {
			// A code made only of spaces passes this length check and is submitted as typed.
			if (activationCodeEt.getText().toString().length() > 0) {
				// Stored before login() is called, so the device login sends it as register_code
				// (FPXAPI reads the account module's copy).
				mActivationCode = activationCodeEt.getText().toString();
				AccountManager.getInstance().mActivationCode = mActivationCode;
				PlatformWrapperExternal.getInstance().login(null);
				//don't close view
				//发送激活埋点
				try {
					Map<String, Object> info = new HashMap<String, Object>();
					info.put("action", "activation");
					// Only this event carries the entered code; the open, close and switch events
					// send an empty code.
					info.put("code", mActivationCode);
					FPXLogAgent.getInstance().traceEvent("activation_code_page", "core", info);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// An empty field shows a toast and sends nothing.
				Toast.makeText(getContext(), "请输入激活码", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each call builds a new drawable instead of recoloring the old one. isFocus true gives solid
	 * #FE6917 and false gives the pale #FFC3A2.
	 */
	private void refreshButtonDrawable(View tv, boolean isFocus) {
		GradientDrawable bgOrangeIcon = new GradientDrawable();
		bgOrangeIcon.setShape(GradientDrawable.RECTANGLE);
		bgOrangeIcon.setCornerRadius(getSizeAdapter().realSize(15));
		bgOrangeIcon.setColor(Color.parseColor(isFocus ? "#FE6917" : "#FFC3A2"));
		tv.setBackground(bgOrangeIcon);
	}

	private void refreshCancelButtonDrawable(View tv) {
		GradientDrawable cancelIcon = new GradientDrawable();
		// No fill color is set, so only the orange outline is drawn and the fill stays
		// transparent.
		cancelIcon.setStroke(getSizeAdapter().realSize(1), Color.parseColor("#FE6917"));
		cancelIcon.setCornerRadius(getSizeAdapter().realSize(15));
		tv.setBackground(cancelIcon);
	}
}
