/*
 * Builds fresh view animations for page fades, slides to and from the right edge, and an endless
 * spinner; every call returns a new Animation that the caller attaches and starts.
 */
package com.obterex.sdk.account.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 页面切换与加载图标用的动画
 */
public class AnimationUtils {

    /**
     * Milliseconds shared by the fade and both slides, so page transitions last equally long; the
     * spinner uses its own 800 ms per turn.
     */
    private static final long DURATION = 300;

    /**
     * 透明度渐变
     */
    public static Animation setAlphaAnimation(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * 绕中心无限旋转（加载图标）
     */
    public static Animation setRotateAnimation() {
        // Turns 0 to 359 degrees around the view's own centre (0.5 of its width and height); with
        // INFINITE repeats and a linear interpolator it spins at constant speed until cleared.
        RotateAnimation animation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(800);
        return animation;
    }

    /**
     * 从右侧滑入
     */
    public static Animation inFromRightAnimation() {
        // X runs from one parent width to 0 and Y stays put, so in a 1080 px wide parent the view
        // starts 1080 px to the right.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * 向右侧滑出
     */
    public static Animation outToRightAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
