/*
 * Shows a modal notice that cannot be dismissed with back, built entirely in code: a dimmed
 * backdrop, a centered rounded card with a title, a scrollable message and one acknowledge button.
 * showView runs on the UI thread through ThreadUtil.runOnUI, builds the view with the SDK activity
 * and passes it to FunViewManager for display. The constructor reads the configuration and sets
 * the layout direction before initView runs, because initView sizes the card from the orientation.
 * A tap on the button calls the caller's listener and then closes this view.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public class PlatformAccountBlockView extends FunViewGroup<PlatformAccountBlockView> {

    private TextView tv_message;

    /**
     * Read once in the constructor; initView uses only its orientation, to pick the card width.
     */
    private Configuration configuration;
    private TextView tv_btn;

    public PlatformAccountBlockView(Context context, String message, View.OnClickListener onClickListener) {
        super(context);

        // The field is still null when the constructor body starts, so the configuration always
        // comes from the SDK activity rather than from the passed context.
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        setGroupAndViewId("platform", "PlatformAccountBlockView");
        // The direction is set before initView adds any children, so the whole card follows the
        // SDK's language direction.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // 不可返回
        setCancelable(false);
        initView(message, onClickListener);
    }

    /**
     * Can be called from any thread, because both building and showing the view are run through
     * ThreadUtil.runOnUI.
     */
    public static void showView(String message, View.OnClickListener onClickListener) {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(new PlatformAccountBlockView(FunSdk.getActivity(), message, onClickListener));
        });
    }

    /**
     * Builds the hierarchy in this order: backdrop colour, card, title, title divider, message,
     * bottom button bar, button, and the line above the bar.
     */
    private void initView(String message, View.OnClickListener onClickListener) {
//最外层View
        int backWidth;
        // The card height is a fixed 220 dp in both orientations. Only the width changes: 350 dp
        // in landscape and 380 dp otherwise.
        int backHeight = DensityUtil.dip2px(getContext(), 220);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backWidth = DensityUtil.dip2px(getContext(), 350);

        } else {
            backWidth = DensityUtil.dip2px(getContext(), 380);
        }

        // Black with alpha 0x80, which is 128 of 255 or about 50% opacity, dims whatever lies
        // behind the card.
        setBackgroundColor(Color.parseColor("#80000000"));

        //主View
        RelativeLayout re_main = new RelativeLayout(getContext());
        re_main.setId(FunResUtil.generateViewId());

        re_main.setId(FunResUtil.generateViewId());

        GradientDrawable gd_main = new GradientDrawable();
        gd_main.setShape(GradientDrawable.RECTANGLE);
        gd_main.setCornerRadius(DensityUtil.dip2px(getContext(), 8));
        gd_main.setColor(Color.parseColor("#FCFAFA"));

        re_main.setBackground(gd_main);

        // Only the top gets padding, so the title sits 15 dp below the card's edge while the
        // dividers and the button bar still span the full width.
        re_main.setPadding(DensityUtil.dip2px(getContext(), 0.0f),
                DensityUtil.dip2px(getContext(), 15.0f),
                DensityUtil.dip2px(getContext(), 0.0f),
                DensityUtil.dip2px(getContext(), 0.0f));

        // The card is a fixed size in pixels, converted from dp, and is centered in this
        // full-screen view.
        RelativeLayout.LayoutParams lp_re = new RelativeLayout.LayoutParams(backWidth, backHeight);
        lp_re.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(re_main, lp_re);

        //标题介绍
        TextView tv_title = new TextView(getContext());
        tv_title.setId(FunResUtil.generateViewId());
        tv_title.setIncludeFontPadding(false);
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_title.setTextColor(Color.parseColor("#3b3b3b"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        re_main.addView(tv_title, lp_tv_title);
        String title = FunResUtil.getString("fp_account_ui__notice");
        tv_title.setText(title);
        //标题分割线
        View divider_title = new View(getContext());
        divider_title.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lp_divider_title = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 0.5f)
        );
        // This rule refers to the title's generated id, so the id must be assigned before this
        // point.
        lp_divider_title.addRule(RelativeLayout.BELOW, tv_title.getId());
        lp_divider_title.topMargin = DensityUtil.dip2px(getContext(), 15);
        divider_title.setBackgroundColor(Color.parseColor("#E1E1E1"));
        re_main.addView(divider_title, lp_divider_title);
        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.CENTER_VERTICAL);
        tv_message.setId(FunResUtil.generateViewId());
        // The card height is fixed, so a long message scrolls inside this view instead of pushing
        // the button bar off the card.
        tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_message.setTextColor(Color.parseColor("#6e6e6e"));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv_message.getPaint().setFakeBoldText(false);
        tv_message.setLineSpacing(DensityUtil.dip2px(getContext(), 4), 1);
        tv_message.setText(message);
        RelativeLayout.LayoutParams lp_tv_message = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp_tv_message.addRule(RelativeLayout.BELOW, divider_title.getId());
        lp_tv_message.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The 45 dp bottom margin equals the button bar's height, which keeps the message from
        // running under the bar.
        lp_tv_message.bottomMargin = DensityUtil.dip2px(getContext(), 45);
        lp_tv_message.leftMargin = DensityUtil.dip2px(getContext(), 25);
        lp_tv_message.rightMargin = DensityUtil.dip2px(getContext(), 25);

        // The 30 dp top padding spaces the message text away from the title divider.
        tv_message.setPadding(0, DensityUtil.dip2px(getContext(), 30), 0, 0);
        re_main.addView(tv_message, lp_tv_message);

        LinearLayout ly_btn = new LinearLayout(getContext());
        ly_btn.setId(FunResUtil.generateViewId());
        ly_btn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp_ly_btn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 45));
        // The bar is 45 dp tall and pinned to the bottom of the card. The button inside it is
        // centered by the bar's gravity.
        lp_ly_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        re_main.addView(ly_btn, lp_ly_btn);

        tv_btn = new TextView(getContext());
        tv_btn.setId(FunResUtil.generateViewId());
        tv_btn.setSingleLine();
        tv_btn.setTypeface(Typeface.DEFAULT_BOLD);
        tv_btn.setGravity(Gravity.CENTER);
        tv_btn.setTextColor(Color.parseColor("#FF5A00"));
        tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        String btnStr = FunResUtil.getString("fp_account_ui__dialog_i_know");
        tv_btn.setText(btnStr);
        ly_btn.addView(tv_btn);
        // The caller's listener runs first, and the view closes only after it returns.
        tv_btn.setOnClickListener(v -> {
            onClickListener.onClick(v);
            closeCurrentView();

        });
        View divider_msg = new View(getContext());
        RelativeLayout.LayoutParams lp_divider_msg = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), 0.5f)
        );
        // ALIGN_TOP puts this 0.5 dp line along the bar's top edge, separating it from the
        // message. This relies on the id given to ly_btn when it was created.
        lp_divider_msg.addRule(RelativeLayout.ALIGN_TOP, ly_btn.getId());
        divider_msg.setBackgroundColor(Color.parseColor("#E1E1E1"));
        re_main.addView(divider_msg, lp_divider_msg);
    }
}
