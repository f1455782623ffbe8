/*
 * Shows a full-screen overlay with a black rounded bar at the bottom that holds a message and an
 * optional action button. The bar slides in and closes after three seconds unless the button
 * closes it first. The constructor picks a design canvas by orientation, sets the layout direction
 * from the language and builds the views. setAction fills in and reveals the button, and show adds
 * the overlay through FunViewManager on the UI thread. The auto-close timer starts when the view
 * is built, not when it is shown, so any delay before show shortens the time on screen.
 */
package com.obterex.fptickets.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public class KGSnackbarView extends FunViewGroup<KGSnackbarView> {
    private Configuration configuration;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs this view, and
     * that thread must have a Looper. The close timer and its cancellation both go through this
     * handler.
     */
    private final Handler mHandler = new Handler();
    /**
     * Caller's action handler; it runs after the bar has been closed when the button is tapped.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Kept so setAction can set the label and reveal the button after construction.
     */
    private TextView mButtonLogout;

    public KGSnackbarView(Context context,String message) {
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // The canvas is 750 by 1334 only in portrait; any other orientation, including an
        // undefined one, gets it swapped.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }


        setGroupAndViewId("platform", "KGSnackbarView");
        // Right-to-left languages mirror the bar, so the message's start margin and the
        // END-aligned button switch sides.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setCancelable(false);
        initView(message);
    }

    @Override
    public void show() {
        // The view manager call and the slide-in run together on the UI thread.
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(KGSnackbarView.this);
            this.startAnimation(inFromBottmAnimation(FunSdk.getActivity()));
        });
    }

    /**
     * Works before or after show. The button stays GONE until this runs, and a new label replaces
     * any earlier one. Returns this for chaining.
     */
    public KGSnackbarView setAction(String label, View.OnClickListener listener) {
        mOnClickListener = listener;
        if (mButtonLogout != null) {
            mButtonLogout.setText(label);
            mButtonLogout.setVisibility(VISIBLE);
        }
        return this;
    }

    private void initView(String message){
        setBackgroundColor(Color.TRANSPARENT);
        // The root fills its parent and is transparent, so it covers the screen while only the bar
        // is drawn.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final RelativeLayout layout = new RelativeLayout(getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getSizeAdapter().realSize(10F), 0, getSizeAdapter().realSize(10F),
                getSizeAdapter().realSize(10F));
        // Pins the bar to the bottom, with side and bottom margins but none on top.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(getSizeAdapter().realSize(30F), getSizeAdapter().realSize(20F),
                getSizeAdapter().realSize(30F), getSizeAdapter().realSize(20F));

        final GradientDrawable layoutBackground = new GradientDrawable();
        layoutBackground.setShape(GradientDrawable.RECTANGLE);
        layoutBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 3F));
        layoutBackground.setColor(Color.BLACK);
        layout.setBackground(layoutBackground);

        addView(layout);


        final TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
        textView.setTextColor(Color.WHITE);
        final RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(message);
        paramsTextView.setMarginStart(getSizeAdapter().realSize(15F));
        paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
        // The message is vertically centred in the bar and starts 15 canvas units in from the
        // start edge.
        layout.addView(textView, paramsTextView);


        mButtonLogout = new TextView(getContext());
        mButtonLogout.setGravity(Gravity.CENTER);
        mButtonLogout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F);
        mButtonLogout.setTextColor(Color.WHITE);
        mButtonLogout.setPadding(getSizeAdapter().realSize(40F), getSizeAdapter().realSize(10F),
                getSizeAdapter().realSize(40F), getSizeAdapter().realSize(10F));

        mButtonLogout.setOnClickListener(v -> {
            // The pending auto-close is dropped first, so closeCurrentView is not called again
            // three seconds later on a view that is already closed. The listener then runs after
            // the close.
            mHandler.removeCallbacksAndMessages(null);
            closeCurrentView();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });

        final GradientDrawable btLogoutBackground = new GradientDrawable();
        btLogoutBackground.setShape(GradientDrawable.RECTANGLE);
        btLogoutBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 3F));
        btLogoutBackground.setColor(Color.parseColor("#FE6917"));
        mButtonLogout.setBackground(btLogoutBackground);
        final RelativeLayout.LayoutParams logoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 100-unit start margin keeps the end-aligned button clear of the message text.
        logoutParams.setMarginStart(getSizeAdapter().realSize(100F));
        logoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layout.addView(mButtonLogout, logoutParams);

        // Hidden until setAction supplies a label.
        mButtonLogout.setVisibility(GONE);

        // Auto-close 3000 ms after construction; only a button tap cancels it.
        mHandler.postDelayed(() -> KGSnackbarView.this.closeCurrentView(), 3000L);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch on the overlay itself as unhandled, so taps outside the bar and
        // button are not consumed here.
        return false;
    }


    /**
     * 动画进入
     */
    public static Animation inFromBottmAnimation(Context context) {
        // Slides up from 30 px below its place to its place over 500 ms; fillAfter keeps the end
        // position.
        Animation animation = new TranslateAnimation(0F, 0F, 30F, 0F);
        animation.setFillAfter(true);
        animation.setDuration(500L);
        animation.setRepeatMode(-1);
        return animation;
    }

    /**
     * 动画退出
     */
    public static Animation outToBottmAnimation(Context context) {
        // Moves down from its place by the full screen height in pixels, for example 2340 on a
        // 2340-pixel-tall display, which takes it fully off screen in 500 ms.
        Animation animation = new TranslateAnimation(0F, 0F, 0F, getScreenHeight(context));
        animation.setFillAfter(true);
        animation.setDuration(500L);
        animation.setRepeatMode(-1);
        return animation;
    }

    public static int getScreenHeight(Context context) {
        // Physical pixels, read from the resources of the context passed in.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
