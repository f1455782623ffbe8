/*
 * Shows a top-of-screen banner after login. The banner holds an icon chosen by a numeric login
 * type, a success line with the account name, and a button to switch account. showView builds it
 * on the UI thread, hands it to FunViewManager and slides it down from above the screen. initView
 * queues an automatic close on mHandler for 3000 ms later. The button clears that queue, closes
 * the banner and calls logout on PlatformWrapperExternal. closeCurrentView is overridden to slide
 * the banner up and then detach it from its parent.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

public class PlatformTipsView extends FunViewGroup<PlatformTipsView> {
    /**
     * Bound to the looper of the thread that constructs the view. It holds only the delayed
     * auto-close, so clearing all its callbacks cancels that close.
     */
    private final Handler mHandler = new Handler();
    /**
     * Read in the constructor from the SDK activity's resources; only its orientation is used.
     */
    private Configuration configuration;

    public static void showView(final int loginType, final String name) {

        ThreadUtil.runOnUI(() -> {
            // Built inside the UI task. The slide-in is started on the same instance right after
            // FunViewManager.showView receives it.
            final PlatformTipsView platformTipsView = new PlatformTipsView(FunSdk.getActivity(), loginType, name);
            FunViewManager.showView(platformTipsView);
            platformTipsView.startAnimation(inFromTopAnimation(FunSdk.getActivity()));
        });

    }

    public PlatformTipsView(Context context, int loginType, String name) {
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Uses the same design sizes as the payment error view: 750 x 1334 in portrait and swapped
        // in landscape, set before initView sizes anything.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }

        setGroupAndViewId("platform", "tipsView");

        // Layout direction follows FunLanguageUtils, so the start margins on the text and button
        // flip for right-to-left languages.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }else{
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        setCancelable(false);
        initView(loginType, name);
    }

    private void initView(int loginType, String name) {

        setBackgroundColor(Color.TRANSPARENT);
        // The root spans the full width but is only as tall as the banner it wraps.
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rootParams);

        // content view
        LinearLayout lineBg = new LinearLayout(getContext());
        // The pill is sized to its contents, centered horizontally and pushed realSize(60) down
        // from the top.
        RelativeLayout.LayoutParams lineBgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineBgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineBgParams.setMargins(0, getSizeAdapter().realSize(60), 0, 0);

        lineBg.setLayoutParams(lineBgParams);
        lineBg.setOrientation(LinearLayout.HORIZONTAL);
        lineBg.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(20),
                getSizeAdapter().realSize(30), getSizeAdapter().realSize(20));
        lineBg.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable drawableBg = new GradientDrawable();
        drawableBg.setShape(GradientDrawable.RECTANGLE);
        // This corner radius is 5 dp through DensityUtil.dip2px rather than a realSize value like
        // the other sizes here.
        drawableBg.setCornerRadius(DensityUtil.dip2px(getContext(),5));
        drawableBg.setColor(Color.parseColor("#F9F9F9"));
        lineBg.setBackground(drawableBg);
        addView(lineBg);

        //add logo img
        ImageView mIconImageView = new ImageView(getContext());
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(getSizeAdapter().realSize(60), getSizeAdapter().realSize(60));
        mIconImageView.setLayoutParams(logoParams);
        lineBg.addView(mIconImageView);
        String iconUrl;
        // icon by login type; unknown types show the guest icon
        switch (loginType) {
            case 10:
                iconUrl = "android_asset://fp_platform/fp__login_type_facebook.png";
                break;
            case 20:
                iconUrl = "android_asset://fp_platform/fp__login_type_qq.png";
                break;
            case 11:
                iconUrl = "android_asset://fp_platform/fp__login_type_wechat.png";
                break;
            case 18:
                iconUrl = "android_asset://fp_platform/fp__login_type_line.png";
                break;
            case 19:
                iconUrl = "android_asset://fp_platform/fp__login_type_huawei.png";
                break;
            case 16:
                iconUrl = "android_asset://fp_platform/fp__login_type_tw.png";
                break;
            case 13:
                iconUrl = "android_asset://fp_platform/fp__login_type_google.png";
                break;
            case 102:
                iconUrl = "android_asset://fp_platform/fp__login_type_email.png";
                break;
            case 114:
                iconUrl = "android_asset://fp_platform/fp__login_type_pwd.png";
                break;
            case 101:
                iconUrl = "android_asset://fp_platform/fp__login_type_phone.png";
                break;
            default:
                // Only the fallback branch substitutes the localized guest label, and only when
                // name is null or empty; TextUtils.isEmpty covers both cases.
                if (TextUtils.isEmpty(name))
                    name = FunResUtil.getString("fpx_fp_login_guest");
                iconUrl = "android_asset://fp_platform/fp__login_type_guest.png";
                break;
        }

        // The chosen asset path is loaded into the realSize(60) square icon slot.
        ImgLoader.load(iconUrl).into(mIconImageView);

        // content
        TextView contentView = new TextView(getContext());
        contentView.setId(FunResUtil.generateViewId());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView.setTextColor(Color.parseColor("#14171A"));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // String.replace swaps every "%" in the localized template with name. For example, a
        // template "Hi %" with the name "player1" gives "Hi player1".
        contentView.setText(FunResUtil.getString("fpx_fp_login_tips_success").replace("%", name));
        contentParams.setMarginStart(getSizeAdapter().realSize(15));
        lineBg.addView(contentView, contentParams);

        // btn
        TextView change_acc = new TextView(getContext());
        change_acc.setGravity(Gravity.CENTER);
        change_acc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        change_acc.setTextColor(Color.WHITE);
        change_acc.setText(FunResUtil.getString("fpx_fp_login_switch"));
        change_acc.setPadding(getSizeAdapter().realSize(40), getSizeAdapter().realSize(10),
                getSizeAdapter().realSize(40), getSizeAdapter().realSize(10));
        // Order matters here. The pending auto-close is removed first so it cannot run a second
        // close after this one; then the banner closes and logout is called with null.
        change_acc.setOnClickListener(v -> {
            mHandler.removeCallbacksAndMessages(null);
            closeCurrentView();
            PlatformWrapperExternal.getInstance().logout(null);
        });
        GradientDrawable btnRg = new GradientDrawable();
        btnRg.setShape(GradientDrawable.RECTANGLE);
        btnRg.setCornerRadius(DensityUtil.dip2px(getContext(),3));
        btnRg.setColor(Color.parseColor("#FE6917"));
        change_acc.setBackground(btnRg);
        LinearLayout.LayoutParams okBinParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A realSize(100) start margin separates the button from the success text.
        okBinParams.setMarginStart(getSizeAdapter().realSize(100));
        lineBg.addView(change_acc, okBinParams);

        // Auto-dismiss after 3000 ms; the method reference calls the overridden closeCurrentView,
        // so the timed close also slides out.
        mHandler.postDelayed(this::closeCurrentView, 3000);
    }

    /**
     * Overrides the base close with an animation. It starts the 500 ms slide-out, then posts the
     * removal to this view's message queue.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(outToTopAnimation(getContext()));
        post(() -> {
            ViewParent parent = getParent();
            // Removal happens only while the view is still attached to a ViewGroup, so a later
            // close on an already detached view skips this step.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }

    /**
     * Slides from one full screen height above down to the resting position in 500 ms, and
     * fillAfter keeps the final offset. For example, on a 1920-pixel-tall display the banner
     * starts at y = -1920.
     */
    public static Animation inFromTopAnimation(Context context) {
        Animation inFromTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -getScreenHeight(context), Animation.ABSOLUTE, 0.0f);
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.INFINITE);
        return inFromTop;
    }

    /**
     * The reverse of inFromTopAnimation: it moves from the resting position to one screen height
     * above, and fillAfter keeps the banner off screen until removal.
     */
    public static Animation outToTopAnimation(Context context) {
        Animation outToTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -getScreenHeight(context));
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.INFINITE);
        return outToTop;
    }

    /**
     * Raw pixel height from the context's display metrics, used as the travel distance for both
     * slide animations.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
