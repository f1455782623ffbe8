/*
 * Builds, in code, a full-height screen that asks the user to confirm switching accounts. It
 * stacks a grey background, a toolbar, a centered tip text and a row of two equal-width buttons.
 * The cancel button reports to onCancel, the confirm button to onConfirm, and the toolbar close
 * button to onToolbarClosed. All of these are skipped until setOnViewListener supplies a listener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 切换账号的确认界面
 */
public class SwitchAccountConfirmView extends RelativeLayout {
    /**
     * Null until setOnViewListener is called; each button handler checks it before calling.
     */
    private OnViewListener onViewListener;

    /**
     * A field initializer runs before the constructor body, so the adapter is ready when initView
     * uses it.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    public SwitchAccountConfirmView(Context context, FPUser currentRole) {
        super(context);
        initView(currentRole);
    }

    private void initView(FPUser currentRole) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This full-size background view is added first, so it is drawn beneath every later child.
        View rootView = new View(getContext());
        rootView.setId(FunResUtil.generateViewId());
        rootView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        this.addView(rootView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(getContext(), FunResUtil.getString("fp_account_ui__switch_account_title"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(v -> {
            if (onViewListener != null) {
                onViewListener.onToolbarClosed();
            }
        });
        this.addView(toolbarView);

        TextView tipView = new TextView(getContext());
        tipView.setId(FunResUtil.generateViewId());
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipView.setTextColor(Color.parseColor("#FF999999"));
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(FunResUtil.getString("fp_account_ui__switch_account_tips"));
        LayoutParams vp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vp.addRule(CENTER_HORIZONTAL);
        vp.setMarginStart(funSizeAdapter.realSize(40));
        vp.setMarginEnd(funSizeAdapter.realSize(40));
        // The tip sits 160 design units below the toolbar, with 40 units of side margin.
        vp.topMargin = funSizeAdapter.realSize(160);
        vp.addRule(BELOW, toolbarView.getId());
        addView(tipView, vp);


        // The button row sits below the tip, with 100 units of margin on each side.
        LinearLayout btnWrapLayout = new LinearLayout(getContext());
        btnWrapLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams btnWrapParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnWrapParams.addRule(BELOW, tipView.getId());
        btnWrapParams.topMargin = funSizeAdapter.realSize(120);
        btnWrapParams.leftMargin = funSizeAdapter.realSize(100);
        btnWrapParams.rightMargin = funSizeAdapter.realSize(100);
        addView(btnWrapLayout, btnWrapParams);

        View cancelView = createCancelButton(getContext());
        cancelView.setId(FunResUtil.generateViewId());
        // Both buttons use MATCH_PARENT width with equal weight 1, so the LinearLayout splits the
        // row evenly between them.
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(85));
        cp.weight = 1;
        // The 50-unit end margin here and the 50-unit start margin on the confirm button leave a
        // 100-unit gap between the buttons.
        cp.setMarginEnd(funSizeAdapter.realSize(50));
        btnWrapLayout.addView(cancelView, cp);

        View nextButton = createNextButton(getContext());
        nextButton.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(85));
        np.weight = 1;
        np.setMarginStart(funSizeAdapter.realSize(50));
        btnWrapLayout.addView(nextButton, np);
    }

    /**
     * An image-backed button whose click calls onConfirm.
     */
    private View createNextButton(Context context) {
        TextView button = new TextView(context);
        button.setId(FunResUtil.generateViewId());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.WHITE);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(button);
        button.setText(FunResUtil.getString("fp_account_ui__switch_account_confirm"));
        addClickScale(button, 0.95f, 150);

        button.setOnClickListener(v -> {
            if (onViewListener != null) {
                onViewListener.onConfirm();
            }
        });
        return button;
    }

    /**
     * An outlined button: a rounded rectangle with a 2-unit grey stroke and no fill color set,
     * with grey text. Its click calls onCancel.
     */
    private View createCancelButton(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(funSizeAdapter.realSize(10));
        bg.setStroke(funSizeAdapter.realSize(2), Color.parseColor("#FFC3C3C5"));

        TextView button = new TextView(context);
        button.setId(FunResUtil.generateViewId());
        button.setGravity(Gravity.CENTER);
        button.setBackground(bg);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.parseColor("#FF999999"));
        button.setText(FunResUtil.getString("fp_account_ui__switch_account_back"));
        addClickScale(button, 0.95f, 150);

        button.setOnClickListener(v -> {
            if (onViewListener != null) {
                onViewListener.onCancel();
            }
        });
        return button;
    }

    /**
     * Shrinks the view on press and restores it on release or cancel. Returning false lets the
     * click listener still receive the tap.
     */
    private void addClickScale(View finalView, float scale, long duration) {
        if (finalView == null) {
            return;
        }
        finalView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finalView.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_DOWN:
                    finalView.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * Callbacks for the two buttons, plus the inherited toolbar close callback.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onCancel();

        void onConfirm();
    }
}
