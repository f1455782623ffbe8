/*
 * Builds and shows a full-screen page with a toolbar and two tappable rows that open the privacy
 * policy and the user agreement. showView creates the page on the UI thread, adds it through
 * FunViewManager and slides it in from the right. The constructor sets the design size and the
 * group and view ids, gets the size adapter, and only then calls initView. initView stacks the
 * toolbar and the rows in one vertical LinearLayout. Sizes pass through the adapter, so values
 * such as 100.0F are design units rather than pixels.
 */
package com.obterex.sdk.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.screenutil.INotchScreen;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.UserCenterToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPPrivacyView extends FunViewGroup<FPPrivacyView> {

    /**
     * View id, registered in the constructor together with the group id "fp-user-center".
     */
    private static final String PAGE_ID = "fp-user-center-privacy-view";

    /**
     * Vertical container for the toolbar and each row. addRlView appends to it, so it must exist
     * before any row is added.
     */
    private LinearLayout linearLayout;

    /**
     * Scales design units to pixels for this page. initView and addRlView both read it, so it has
     * to be set before initView runs.
     */
    FunSizeAdapter funSizeAdapter;

    public FPPrivacyView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        // Must come before initView below, which dereferences funSizeAdapter through the toolbar
        // and addRlView.
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        this.setCancelable(true);
        this.initView(context);
    }

    /**
     * Posts to the UI thread because views must be created and attached there. The Activity from
     * FunSdk serves as the context.
     */
    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPPrivacyView fpPrivacyView = new FPPrivacyView(FunSdk.getActivity());
            FunViewManager.showView(fpPrivacyView);
            fpPrivacyView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        // When the device reports a notch, the right edge of the first notch rectangle becomes
        // both the left and the right padding, so content stays clear of the cutout on either
        // side. With no notch the padding is left unchanged.
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    Rect rect = notchScreenInfo.notchRects.get(0);
                    FPPrivacyView.this.setPadding(rect.right, 0, rect.right, 0);
                }
            }
        });
        UserCenterToolbarView userCenterToolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_privacy_policy__privacy_policy"));

        // The close button closes every view in the "fp-user-center" group, while back removes
        // only this page.
        userCenterToolbarView.setOnClosedListener(v -> {
            FunViewManager.closeAllView("fp-user-center");
        });

        userCenterToolbarView.setOnBackListener(v -> closeCurrentView());

        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        linearLayout.addView(userCenterToolbarView);
        addView(linearLayout);

        // Rows appear in call order, with the privacy policy first. Each click opens its document
        // through FPHelper with this view's context.
        addRlView(context, "android_asset://fp_res/fp__account_privacy_policy.png", FunResUtil.getString("fp_account_ui__setting_privacy"), v ->
                FPHelper.openPrivacyAgreement(getContext()));

        addRlView(context, "android_asset://fp_res/fp__account_agreement.png", FunResUtil.getString("fp_account_ui__setting_user_agree"), v ->
                FPHelper.openUserAgreement(getContext()));
    }

    /**
     * Appends one white row, 100 units high, to linearLayout. The row has an icon at the start, a
     * bold title after it, an arrow at the end and a 1-unit grey divider along the bottom. The
     * whole row is clickable and is returned.
     */
    private RelativeLayout addRlView(Context context, String icIcon, String tvTitle, View.OnClickListener onClickListener) {
        RelativeLayout rlView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100.0F));

        rlView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.addView(rlView, rlIconParams);

        ImageView icon = new ImageView(getContext());
        // A generated id lets the title's END_OF rule refer to the icon.
        icon.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams ImRParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54.0F),
                funSizeAdapter.realSize(54.0F));
        ImRParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImRParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        ImRParams.setMarginStart(funSizeAdapter.realSize(36.0F));
        ImgLoader.load(icIcon).into(icon);
        rlView.addView(icon, ImRParams);

        TextView tvInfo = new TextView(context);
        tvInfo.setId(FunResUtil.generateViewId());
        tvInfo.setText(tvTitle);
        tvInfo.setTextColor(Color.parseColor("#FF14171A"));
        // The size is given in pixels because realSizeF has already converted the design value.
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30.0F));
        tvInfo.setTypeface(Typeface.DEFAULT_BOLD);

        RelativeLayout.LayoutParams rpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42.0F));
        rpParams.setMarginStart(realSize(7.0F));
        rpParams.setMarginStart(funSizeAdapter.realSize(18.0F));
        rpParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // START and END rules follow the resolved layout direction, so in a right-to-left layout
        // the icon and the arrow swap sides.
        rpParams.addRule(RelativeLayout.END_OF, icon.getId());
        rlView.addView(tvInfo, rpParams);

        ImageView ivArrow = new ImageView(getContext());
        ivArrow.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25.0F),
                funSizeAdapter.realSize(25.0F));
        lpParams.setMarginEnd(realSize(36.0F));
        lpParams.bottomMargin = realSize(21.0F);
        lpParams.addRule(RelativeLayout.CENTER_VERTICAL);
        lpParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").into(ivArrow);

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1.0F));
        lpLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlView.addView(view, lpLine);

        // The arrow is added after the divider, so it is drawn above it wherever the two overlap.
        rlView.addView(ivArrow, lpParams);
        rlView.setOnClickListener(onClickListener);
        return rlView;
    }

    /**
     * Starts the slide-out animation, then posts the removal to the message queue instead of
     * removing inline. viewImpl() is removed only when the parent is a ViewGroup.
     */
    @Override
    public void closeCurrentView() {
        this.startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.viewImpl());
            }
        });
    }
}
