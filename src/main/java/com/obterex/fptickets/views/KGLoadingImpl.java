/*
 * Shows a small loading image that spins without end while the view is visible and attached to a
 * window. The image is loaded once in initView at a scaled size, and the view always measures
 * itself as a fixed square. setVisibility and onAttachedToWindow rebuild the rotation, and the
 * opposite calls tear it down, so mAnimation is null whenever nothing is spinning.
 */
package com.obterex.fptickets.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.milavia.sdk.base.FunSdk;
import com.obterex.fptickets.utils.ScreenUtils;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 加载中view
 */

public final class KGLoadingImpl extends KGLoading {

    /**
     * Set in initView, which runs inside the superclass constructor. These fields must get no
     * initializer, because field initializers run after that constructor and would overwrite the
     * value.
     */
    private LinearInterpolator mInterpolator;
    private Animation mAnimation;

    public KGLoadingImpl() {
        super(FunSdk.getActivity());
    }

    public KGLoadingImpl(float scale) {
        super(FunSdk.getActivity(), scale);
    }

    @Override
    public float calculateScale() {
        return ScreenUtils.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        // Loaded into this view at realSize(30), so its pixel size follows the scale chosen at
        // construction.
        String imgPath ="android_asset://kg-help-center/sdk__loading.png";

        //设置图片
        ImgLoader.load(imgPath)
                .asDrawable()
                .size(realSize(30))
                .into(this);

        mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // One turn about the view's centre every 800 ms, repeated forever; the linear interpolator
        // keeps the speed even.
        mAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        startAnimation(mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes a 25 dp square, whatever size the
        // image was loaded at.
        int width = ScreenUtils.dp2px(getContext(), 25);
        int height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The old animation is cancelled before a new one replaces it, so repeated VISIBLE calls
        // restart the spin from 0 degrees.
        if (visibility == View.VISIBLE) {
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            initAnimationAndStart();
        } else if (mAnimation != null) {
            clearAnimation();
            mAnimation = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears and nulls the animation so that the next attach builds a fresh one.
        super.onDetachedFromWindow();
        if (mAnimation != null) {
            clearAnimation();
            mAnimation = null;
        }
    }
}
