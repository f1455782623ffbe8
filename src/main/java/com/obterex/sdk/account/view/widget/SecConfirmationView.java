/*
 * Shows a confirmation dialog as a full-screen dimmed overlay around a white rounded card. The
 * card holds a toolbar title, a message and two buttons, with all texts taken from an
 * FPPageConfig. Both constructors pick the design dimensions from the activity's orientation and
 * set layout direction from the language before building the views; the one-argument form uses a
 * default-built config. Each button notifies the listener, if one is set, and then calls
 * closeCurrentView. The toolbar's close action only closes.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.bean.FPPageConfig;

public class SecConfirmationView extends FunViewGroup<SecConfirmationView> {

    /**
     * Package-private, and it may stay null; both button handlers check for null before calling
     * it.
     */
    OnSecConfirmationListener onSecConfirmationListener;
    /**
     * UI分辨率
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    private Configuration cfg;

    public SecConfirmationView(Context context) {
        super(context);

        // The activity comes from FunSdk, so one must be available whenever this view is
        // constructed.
        if (cfg == null) {
            cfg = FunSdk.getActivity().getResources().getConfiguration();
        }

        // Portrait uses a 750 by 1334 design canvas and landscape swaps it to 1334 by 750. This
        // runs before initView, which sizes the card through getSizeAdapter().
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }

        setGroupAndViewId("platform", "PlatformActivationView");

        // 一些默认设置
        if (FunLanguageUtils.isLTR()) {
            // The direction is set from the language check rather than inherited, so
            // start-relative margins such as the confirm button's mirror for right-to-left
            // languages.
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initView(context, new FPPageConfig.Builder().build());
    }

    /**
     * Same setup as the one-argument constructor, but with the caller's config. The config must
     * not be null, since initView calls its getters directly.
     */
    public SecConfirmationView(Context context, FPPageConfig fpPageConfig) {
        super(context);

        if (cfg == null) {
            cfg = FunSdk.getActivity().getResources().getConfiguration();
        }

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }

        setGroupAndViewId("platform", "PlatformActivationView");

        // 一些默认设置
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initView(context, fpPageConfig);
    }

    private void initView(Context context, FPPageConfig fpPageConfig) {
        // The semi-transparent black fill covers the whole parent and dims everything behind the
        // card.
        setBackgroundColor(Color.parseColor("#C8000000"));
        ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(frameLayoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        // The card is 640 design units wide on the base class's adapter and centered in the
        // overlay. Its height follows its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(640), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(getSizeAdapter().realSize(30f), getSizeAdapter().realSize(30f), getSizeAdapter().realSize(30f), getSizeAdapter().realSize(30f));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable gradientDrawableBg = new GradientDrawable();
        gradientDrawableBg.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableBg.setCornerRadius(getSizeAdapter().realSize(30f));
        gradientDrawableBg.setColor(Color.parseColor("#FFFFFF"));
        linearLayout.setBackground(gradientDrawableBg);
        addView(linearLayout);

        /**标题*/
        ToolbarView toolbarView = new ToolbarView(getContext(), fpPageConfig.getTitle(), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing from the toolbar dismisses the dialog without calling onCancel.
        toolbarView.setOnClosedListener(v -> {
            closeCurrentView();
        });
        linearLayout.addView(toolbarView);

        /**内容*/
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView tipTv = new TextView(context);
        tipTv.setText(fpPageConfig.getPageConetnt());
        // The toolbar, text sizes, button heights and gaps use the funSizeAdapter field built from
        // Constant.size. The card's width, padding and corner radius use getSizeAdapter().
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28f));
        tipTv.setTextColor(Color.parseColor("#FF303030"));
        tipTv.setGravity(Gravity.CENTER);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(tipTv, relativeLayoutParams);
        FunTvUtil.autoFitMoreLine(tipTv, fpPageConfig.getPageConetnt(), relativeLayoutParams.width, relativeLayoutParams.height);


        LinearLayout buttonlayout = new LinearLayout(getContext());
        // The row is 100 units tall to hold 80-unit buttons, and sits 40 units below the message.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        layoutParams1.topMargin = (int) funSizeAdapter.realSizeF(40);
        buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(buttonlayout, layoutParams1);
        GradientDrawable gradientDrawableBg2 = new GradientDrawable();
        gradientDrawableBg2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableBg2.setCornerRadius(funSizeAdapter.realSize(15f));
        gradientDrawableBg2.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawableBg2.setStroke(funSizeAdapter.realSize(1f), Color.parseColor("#FFF2F2F2"));
        Button btn = new Button(context);
        btn.setText(fpPageConfig.getBtnOnetext());
        btn.setTextColor(Color.parseColor("#FFFE6917"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        // Both buttons have weight 1, so they split the row's leftover width between them.
        params.weight = 1;
        btn.setBackground(gradientDrawableBg2);
        buttonlayout.addView(btn, params);
        // On cancel, onCancel runs first and closeCurrentView second. Without a listener the
        // button only closes.
        btn.setOnClickListener(v -> {
            if (onSecConfirmationListener != null) {
                onSecConfirmationListener.onCancel();
            }
            closeCurrentView();
        });

        GradientDrawable gradientDrawableBg3 = new GradientDrawable();
        gradientDrawableBg3.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableBg3.setCornerRadius(funSizeAdapter.realSize(15f));
        gradientDrawableBg3.setColor(Color.parseColor("#FFFE6917"));
        gradientDrawableBg3.setStroke(-1, Color.BLACK);
        Button btn2 = new Button(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        params2.weight = 1;
        // A start margin instead of a left margin keeps the 20-unit gap between the buttons in
        // right-to-left layouts as well.
        params2.setMarginStart(funSizeAdapter.realSize(20));
        btn2.setText(fpPageConfig.getBtnTwotext());
        btn2.setTextColor(Color.parseColor("#FFFFFFFF"));
        btn2.setTypeface(Typeface.DEFAULT_BOLD);
        btn2.setBackground(gradientDrawableBg3);
        buttonlayout.addView(btn2, params2);
        // On confirm, onNext runs before the view closes. Without a listener the button only
        // closes.
        btn2.setOnClickListener(v -> {
            if (onSecConfirmationListener != null) {
                onSecConfirmationListener.onNext();
            }
            closeCurrentView();
        });

    }

    /**
     * Each method is called once per button tap, just before closeCurrentView.
     */
    public interface OnSecConfirmationListener {
        /**
         * 确定回调
         */
        void onNext();

        /**
         * 取消回调
         */
        void onCancel();
    }

    /**
     * Replaces any earlier listener. Passing null turns both buttons into plain close buttons.
     */
    public void setOnSecConfirmationListener(OnSecConfirmationListener onSecConfirmationListener) {
        this.onSecConfirmationListener = onSecConfirmationListener;
    }

}
