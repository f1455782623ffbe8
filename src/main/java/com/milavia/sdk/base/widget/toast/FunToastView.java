/*
 * Base class for full-screen toasts that attach to the current activity's content view, optionally
 * play an entry animation, and schedule their own removal after a delay. A static list tracks
 * every instance while it is attached to a window: onAttachedToWindow adds it and
 * onDetachedFromWindow removes it. show() cancels everything in that list first, so only the
 * newest toast stays up. cancel() removes the view directly or, when a cancel animation was set,
 * starts that animation and removes the view as it begins. Subclasses supply the animations and
 * may override the design size used to build the size adapter.
 */
package com.milavia.sdk.base.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FunToastView extends LinearLayout {

    /**
     * Shared by all subclasses; it follows window attachment rather than calls to show(), so a
     * toast added by other means is also cancelled by the next show().
     */
    private static final List<FunToastView> sCurrentList = new ArrayList<>(5);

    /**
     * Cancels every currently attached toast; show() calls it before adding a new one.
     */
    public static void clearBeforeToast() {
        if (sCurrentList.isEmpty()) return;
        // cancel() may detach the view, which removes it from sCurrentList
        for (FunToastView current : new ArrayList<>(sCurrentList)) {
            if (current != null) current.cancel();
        }
    }

    private Animation mShowAnim;
    private Animation mCancelAnim;

    protected FunSizeAdapter mSizeAdapter;

    /**
     * Design width and height passed to FunSizeAdapter.obtain. Because the constructor calls it,
     * an override runs before the subclass's own field initializers.
     */
    protected FunSizeAdapter.FPSize initAxureSize() {
        return new FunSizeAdapter.FPSize(1334, 750);
    }

    protected FunToastView(Context context) {
        super(context);
        FunSizeAdapter.FPSize size = initAxureSize();
        mSizeAdapter = FunSizeAdapter.obtain(size.width, size.height);
    }

    public void show() {
        // Default lifetime is 3000 ms before cancel() runs.
        show(3000);
    }

    public void show(long delay) {
        clearBeforeToast();
        // A cancel animation removes the view only once it starts, so a toast shown again may still
        // be attached: its pending cancel is dropped and it is taken off before being added.
        if (getParent() instanceof ViewGroup) {
            clearAnimation();
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup contentView = getActivityContentView();
        // MATCH_PARENT on both axes makes the toast cover the whole content area.
        contentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowAnim != null) startAnimation(mShowAnim);
        // The delay is in milliseconds. If the view has already been detached when the delayed
        // cancel() runs, it has no parent and nothing happens.
        ThreadUtil.runOnUI(this::cancel, delay);
    }

    public void cancel() {
        final FunToastView toast = this;
        // The parent is captured now so the animation listener can remove the view from it later.
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            if (mCancelAnim == null) {
                ((ViewGroup) parent).removeView(this);
            } else {
                startAnimation(mCancelAnim);
                mCancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((ViewGroup) parent).removeView(toast);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    protected void setShowAnimation(Animation animation) {
        mShowAnim = animation;
    }

    protected void setCancelAnimation(Animation animation) {
        mCancelAnim = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sCurrentList.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sCurrentList.remove(this);
    }

    private ViewGroup getActivityContentView() {
        // android.R.id.content is the platform frame that holds the activity's layout, so the
        // toast is layered above that layout.
        Activity activity = FunSdk.getActivity();
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
