/*
 * Adds a horizontally scrolling row of icon buttons and a right-arrow hint to a caller's
 * RelativeLayout; it is a helper, not a View itself. The constructor picks a size adapter from the
 * screen orientation. createView must run before addThird, setVisibility or getId, because it
 * creates the row, the scroll view and the arrow. Each addThird call appends an icon, then checks
 * after layout whether the row overflows and shows the arrow if it does. Scrolling and arrow taps
 * re-evaluate or move the row and notify the optional listener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ThirdView {
    FunSizeAdapter funSizeAdapter;
    /**
     * Used both as the side margin of each icon and as the tolerance near the end of the scroll
     * range.
     */
    private final int px25;
    LinearLayout linerView;
    HorizontalScrollView horizontalScrollView;
    /**
     * Set in createView and used by addThird to build the icon views.
     */
    Context context;
    private ImageView imGo;
    private OnThirdViewListener onThirdViewListener;

    public ThirdView() {
        // Landscape uses WIDTH and HEIGHT as given, and portrait swaps them, so sizes follow the
        // current orientation.
        if (FunSdk.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(Constant.size.HEIGHT, Constant.size.WIDTH);
        }
        px25 = funSizeAdapter.realSize(25);
    }

    /**
     * The layout params are RelativeLayout ones, so rootView is expected to be a RelativeLayout.
     * layoutId is the view this row is placed below.
     */
    public void createView(Context context, ViewGroup rootView, int layoutId) {
        this.context = context;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(60));
        params.addRule(RelativeLayout.BELOW, layoutId);
        params.topMargin = funSizeAdapter.realSize(20);
        params.setMarginStart(funSizeAdapter.realSize(100));
        params.setMarginEnd(funSizeAdapter.realSize(100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        linerView = new LinearLayout(context);
        linerView.setOrientation(LinearLayout.HORIZONTAL);
        linerView.setGravity(Gravity.CENTER);

        horizontalScrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // In LTR layouts the arrow stays visible while the right edge is more than px25
                // from the end. For example, with a 500 px scroll view, an 800 px row and px25 =
                // 25, it shows while l + 500 <= 775, that is, while l <= 275. In RTL layouts it
                // shows while l >= px25.
                boolean canScrollRight = FunLanguageUtils.isLTR() ? l + horizontalScrollView.getWidth() <= linerView.getWidth() - px25 : l >= px25;
                imGo.setVisibility(canScrollRight ? View.VISIBLE : View.GONE);
                // The listener is notified on every scroll change, not only on taps.
                if (onThirdViewListener != null) {
                    onThirdViewListener.onClick();
                }
            }
        };
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams horizontalScrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalScrollView.addView(linerView, horizontalScrollViewParams);
        rootView.addView(horizontalScrollView, params);

        imGo = new ImageView(context);
        imGo.setId(FunResUtil.generateViewId());
        final int size = funSizeAdapter.realSize(36);
        RelativeLayout.LayoutParams imGoParams = new RelativeLayout.LayoutParams(size, size);
        // Aligning the top and bottom with the scroll view centers the arrow vertically over the
        // icon row.
        imGoParams.addRule(RelativeLayout.ALIGN_TOP, horizontalScrollView.getId());
        imGoParams.addRule(RelativeLayout.ALIGN_BOTTOM, horizontalScrollView.getId());
        imGoParams.addRule(RelativeLayout.ALIGN_RIGHT);
        imGoParams.setMarginStart(funSizeAdapter.realSize(550));
        rootView.addView(imGo, imGoParams);
        ImgLoader.load("android_asset://fp_res/fp__arrow_right.png").asDrawable().autoMirrored().into(imGo);
        // Scrolls by the full row width toward the end: positive in LTR, negative in RTL.
        // HorizontalScrollView clamps the scroll to its range.
        imGo.setOnClickListener(v -> {
            if (FunLanguageUtils.isLTR()) {
                horizontalScrollView.smoothScrollBy(linerView.getWidth(), 0);
            } else {
                horizontalScrollView.smoothScrollBy(-linerView.getWidth(), 0);
            }
            if (onThirdViewListener != null) {
                onThirdViewListener.onClick();
            }
        });
        // Starts hidden. addThird or scrolling shows it once the row overflows.
        imGo.setVisibility(View.GONE);
    }

    /**
     * Each icon is wrapped in a 60-unit square LinearLayout with px25 side margins, and the
     * wrapper is returned to the caller. With a null linerView, the wrapper is built but never
     * attached.
     */
    public View addThird(String url, int gravity, View.OnClickListener onClickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(gravity);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        params2.setMargins(px25, 0, px25, 0);
        if (linerView != null) {
            linerView.addView(linearLayout, params2);
            // Posted so the check runs after layout, when both widths are measured. The arrow is
            // shown once the row is wider than the scroll view.
            horizontalScrollView.post(() -> {
                if (linerView.getWidth() > horizontalScrollView.getWidth()) {
                    imGo.setVisibility(View.VISIBLE);
                }
            });
        }

        ImageView item = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        params.setMargins(px25, 0, px25, 0);
        ImgLoader.load(url).into(item);
        linearLayout.addView(item, params);
        item.setOnClickListener(v -> {
            // Taps within 3000 ms of an earlier one are dropped. onClickListener is called
            // directly, so it must be non-null.
            if (FPClickUtils.isFastClick(3000)) {
                FunLog.e("ThirdView fast click");
                return;
            }
            onClickListener.onClick(v);
        });
        return linearLayout;
    }

    /**
     * Passing true hides the scroll row and false shows it. The arrow's visibility is left
     * unchanged.
     */
    public void setVisibility(boolean visibility) {
        if (visibility) horizontalScrollView.setVisibility(View.GONE);
        else horizontalScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the scroll view's id so callers can anchor other views to this row; valid only after
     * createView.
     */
    public int getId() {
        return horizontalScrollView.getId();
    }

    public void setOnThirdViewListener(OnThirdViewListener onThirdViewListener) {
        this.onThirdViewListener = onThirdViewListener;
    }

    public interface OnThirdViewListener {
        public void onClick();
    }
}
