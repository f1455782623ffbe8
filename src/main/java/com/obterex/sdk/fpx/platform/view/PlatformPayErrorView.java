/*
 * Shows a blocking payment-failure card. showView switches to the UI thread, builds the view
 * against the SDK's current activity and hands it to FunViewManager. The constructor picks a
 * portrait or landscape design size and a layout direction before initView builds the card, so
 * every later realSize call runs after those are set. The card holds a title between two images,
 * the given message and one orange button. The view is marked not cancelable, and that button's
 * closeCurrentView is the only dismissal path in this class.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import com.obterex.sdk.img_loader.ImgLoader;

public class PlatformPayErrorView extends FunViewGroup<PlatformPayErrorView> {
    /**
     * Body text for the card; initView reads it, so it is stored before initView runs.
     */
    private String message;
    /**
     * Filled in the constructor from the SDK activity's resources, not from the context argument;
     * only its orientation is read.
     */
    private Configuration configuration;

    /**
     * The view is constructed inside the runOnUI task rather than by the caller, so building and
     * showing both happen where that task runs.
     */
    public static void showView(String message) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new PlatformPayErrorView(FunSdk.getActivity(), message)));
    }

    public PlatformPayErrorView(Context context, String message) {
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // The design size follows orientation: 750 x 1334 in portrait and swapped to 1334 x 750 in
        // landscape, set before initView makes any realSize call.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }

        setGroupAndViewId("platform", "PlatformPayErrorView");

        // Direction follows FunLanguageUtils, so the START_OF/END_OF rules and start/end margins
        // below mirror for right-to-left languages.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }else{
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        // Passing false here leaves the OK button below, which calls closeCurrentView, as the way
        // to dismiss the card.
        setCancelable(false);
        // Must be assigned before initView, which copies it into the body text view.
        this.message = message;
        initView();
    }

    private void initView() {

        setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(rootParams);

        // content view
        LinearLayout lineBg = new LinearLayout(getContext());
        // The card is realSize(600) wide and as tall as its children, and the rule centers it when
        // the parent lays out RelativeLayout params.
        RelativeLayout.LayoutParams lineBgParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600), ViewGroup.LayoutParams.WRAP_CONTENT);
        lineBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lineBg.setLayoutParams(lineBgParams);
        lineBg.setOrientation(LinearLayout.VERTICAL);
        lineBg.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
        lineBg.setGravity(Gravity.CENTER_VERTICAL);
        // White rounded rectangle with a realSize(2) black border; the corner radius and border
        // width both go through realSize.
        GradientDrawable drawableBg = new GradientDrawable();
        drawableBg.setShape(GradientDrawable.RECTANGLE);
        drawableBg.setCornerRadius(getSizeAdapter().realSize(30));
        drawableBg.setColor(Color.parseColor("#FFFFFF"));
        drawableBg.setStroke(getSizeAdapter().realSize(2), Color.BLACK);
        lineBg.setBackground(drawableBg);
        addView(lineBg);

        // title
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams titleLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLayoutParams);
        lineBg.addView(titleLayout);

        TextView titleView = new TextView(getContext());
        // A generated id is required because the two side images anchor to the title with START_OF
        // and END_OF; without one those rules have no target.
        titleView.setId(FunResUtil.generateViewId());
        titleView.setText(FunResUtil.getString("fpx_pay_fail_title"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FF303030"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleView, titleParams);

        // Decorative image on the title's start side, realSize(70) by realSize(12), vertically
        // centered, with a realSize(12) gap before the title.
        ImageView leftImg = new ImageView(getContext());
        RelativeLayout.LayoutParams leftImgParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
        leftImgParams.addRule(RelativeLayout.START_OF, titleView.getId());
        leftImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftImgParams.setMarginEnd(getSizeAdapter().realSize(12));
        titleLayout.addView(leftImg, leftImgParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png").into(leftImg);

        // Mirror of the start image, placed on the end side of the title with the same size and
        // gap.
        ImageView rightImg = new ImageView(getContext());
        RelativeLayout.LayoutParams rightImgParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70), getSizeAdapter().realSize(12));
        rightImgParams.addRule(RelativeLayout.END_OF, titleView.getId());
        rightImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImgParams.setMarginStart(getSizeAdapter().realSize(12));
        titleLayout.addView(rightImg, rightImgParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(rightImg);

        // content
        TextView contentView = new TextView(getContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setPadding(getSizeAdapter().realSize(10), getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(10), getSizeAdapter().realSize(30));
        contentView.setGravity(Gravity.CENTER);
        // The message is shown as given; a null or empty message leaves the body blank but keeps
        // its realSize(30) top and bottom padding.
        contentView.setText(message);
        contentView.setTextColor(Color.parseColor("#FF333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        lineBg.addView(contentView);

        // ok
        TextView okBtn = new TextView(getContext());
        // Fixed realSize(75) height at full card width, placed realSize(30) below the message.
        LinearLayout.LayoutParams okBinParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(75));
        okBinParams.topMargin = getSizeAdapter().realSize(30);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        okBtn.setText(FunResUtil.getString("fpx_pay_fail_button"));
        okBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        // true selects the strong orange fill.
        refreshButtonDrawable(okBtn, true);
        lineBg.addView(okBtn, okBinParams);
        // The only click handler here; it closes this view and reports nothing back to the caller
        // of showView.
        okBtn.setOnClickListener(v->{
            closeCurrentView();
        });
    }

    /**
     * Builds a fresh rounded background on each call: isFocus true gives #FE6917 and false gives
     * #FFC3A2. Only the true case is used in this class.
     */
    private void refreshButtonDrawable(View btn, boolean isFocus) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getSizeAdapter().realSize(15));
        drawable.setColor(Color.parseColor(isFocus?"#FE6917":"#FFC3A2"));
        btn.setBackground(drawable);
    }
}
