/*
 * Shows a modal loading overlay. showView posts to the UI thread, builds a new view on the current
 * SDK activity, shows it through FunViewManager and fades it in; dismissView closes whatever is
 * registered under the same group and page id. The view matches the layout direction of the
 * current language and draws a rotating icon on a rounded dark panel, centred over a faint dimmed
 * background.
 */
package com.obterex.sdk.account.view;

import static com.obterex.sdk.account.view.Constant.color.COLOR_LOADING;
import static com.obterex.sdk.account.view.Constant.image.IMG_LOADING_GREY;
import static com.obterex.sdk.account.view.Constant.size.HEIGHT;
import static com.obterex.sdk.account.view.Constant.size.WIDTH;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

/***
 * @Describe 蒙层加载提示
 */
public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    /**
     * This page id, together with the "fp-user-center" group, is the key that dismissView passes
     * to closeView, so it must match the pair given to setGroupAndViewId.
     */
    private static final String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        // setAxureSize runs before initView, which sizes everything through getSizeAdapter(); keep
        // that order if the constructor changes.
        super.setAxureSize(WIDTH, HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()){
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The overlay is marked not cancelable; in this code it is removed only through
        // dismissView.
        setCancelable(false);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPLoadingView loading = new FPLoadingView(FunSdk.getActivity());
            // Every call builds and shows a new instance under the same group and page id.
            FunViewManager.showView(loading);
            loading.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
    }

    private void initView() {
        // An alpha of 0x30 is 48 of 255, about 19%, so the screen behind stays visible but dimmed.
        setBackgroundColor(Color.parseColor("#30000000"));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams prjParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prjParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(prjParam);
        //背景
        GradientDrawable loading_bg = new GradientDrawable();
        loading_bg.setShape(GradientDrawable.RECTANGLE);
        loading_bg.setCornerRadius(getSizeAdapter().realSize(20f));
        loading_bg.setColor(Color.parseColor(COLOR_LOADING));
        relativeLayout.setBackground(loading_bg);
        relativeLayout.setPadding(getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f), getSizeAdapter().realSize(50f));
        addView(relativeLayout);
        //加载图标
        ImageView loading = new ImageView(getContext());
        // The icon spins on its own, while showView fades in the whole overlay.
        ImgLoader.load(IMG_LOADING_GREY).asDrawable().into(loading);
        loading.startAnimation(AnimationUtils.setRotateAnimation());
        // An 80-unit icon plus 50 units of padding on each side gives a panel of about 180 design
        // units square.
        RelativeLayout.LayoutParams icon_param = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80f), getSizeAdapter().realSize(80f));
        icon_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(loading, icon_param);

    }


}
