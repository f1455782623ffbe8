/*
 * Draws a button as a RelativeLayout whose background is an asset image, with a centered label and
 * a hidden spinner on top, and a press-scale effect on touch. start swaps the label for the
 * animated loader and stop swaps it back. isLoading records which of the two is showing, so stop
 * does nothing unless start ran first. setTextColor also switches the background image when it
 * gets one specific color.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {

    /**
     * True from start until the next stop; only stop reads it.
     */
    private boolean isLoading = false;
    private ImageView progressBar;
    private TextView textView;
    private final FunSizeAdapter sizeAdapter;

    public ButtonView(Context context, String txt, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView(txt);
    }

    private void initView(String txt) {
        this.isLoading = false;
        // The image is loaded into the button itself, so it becomes the background behind the
        // label and the spinner.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
        addClickScale(ButtonView.this);
        createText();
        textView.setText(txt);
        createLoadView();
    }

    public void setText(String txt) {
        if (textView != null) {
            textView.setText(txt);
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            // For exactly this color, the background switches to the alternate image and the label
            // keeps its current color. Any other color restores the default image and is applied
            // to the label.
            if (color == Color.parseColor("#FFFFAD80")) {
                ImgLoader.load("android_asset://fp_res/fp__button_false.png").asDrawable().into(this);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
                textView.setTextColor(color);
            }
        }
    }

    public void setTextSize(int units, float px) {
        if (textView != null) {
            textView.setTextSize(units, px);
        }
    }

    private void createText() {
        textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(textView, params);
    }

    private void createLoadView() {
        progressBar = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
        // The spinner is 50 by 50 after scaling, centered over the label, and stays GONE until
        // start.
        RelativeLayout.LayoutParams progressBarLayoutParams = new LayoutParams(sizeAdapter.realSize(50f), sizeAdapter.realSize(50f));
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, progressBarLayoutParams);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setOnClickListener(v -> listener.onClick(v));
    }

    public void start() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            // Loads the loading image again on each start, then runs the fade-in together with the
            // rotation from AnimationUtils; AnimationSet(false) lets each animation keep its own
            // interpolator.
            ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
            animationSet.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationSet);
        }

        if (textView != null) {
            textView.setVisibility(GONE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
        }

        // Set even on a repeated call, so a second start just restarts the animations and a single
        // stop still restores the label.
        this.isLoading = true;
    }

    public void stop() {
        // Returns early when start has not run, so the label and spinner are not faded again.
        if (!isLoading) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
        }

        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        }

        this.isLoading = false;
    }

    private void addClickScale(final View view) {
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing shrinks the button to 95 percent over 150 ms. UP or CANCEL brings
                    // it back to full size, so a gesture that ends in CANCEL still restores it.
                    view.animate()
                            .scaleX(0.95f)
                            .scaleY(0.95f)
                            .setDuration(150)
                            .start();

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(150)
                            .start();

                    break;

                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // produces the click set by setOnButtonClickListener.
            return false;
        });
    }

    public interface OnButtonClickListener{
        void onClick(View view);
    }
}
