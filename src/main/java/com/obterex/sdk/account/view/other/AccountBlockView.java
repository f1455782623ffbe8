/*
 * Builds a modal notice view: a fixed-width rounded card, centred on a dimmed backdrop, holding a
 * one-line title, a divider, the caller's message and a single button. The whole tree is built in
 * code inside the constructor through initView, and the children of the card are chained with
 * RelativeLayout BELOW rules. Pressing the button is passed on to an optional
 * OnAccountBlockListener, and the view does nothing else with the click. The screen orientation is
 * read once, when the view is built, and it picks the card width.
 */
package com.obterex.sdk.account.view.other;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.widget.OnToolbarListener;

public class AccountBlockView extends FunViewGroup<AccountBlockView> {

    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_btn;
    private LinearLayout btnLayout;
    private OnAccountBlockListener onAccountBlockListener;
    /**
     * The device configuration as read in the constructor. Only initView uses it, to choose the
     * card width.
     */
    private Configuration configuration;


    /**
     * PAGE_ID is used as the view id within the "fp-user-center" group, and msg is shown as the
     * body text. The layout direction and the non-cancelable flag are set before initView builds
     * the children.
     */
    public AccountBlockView(Context context,String PAGE_ID, String msg) {
        super(context);
        // The field has no initializer, so in the code shown this branch always runs. The value
        // comes from the activity that FunSdk holds, not from the context that was passed in.
        if(configuration==null){
            configuration=FunSdk.getActivity().getResources().getConfiguration();
        }
        setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        setCancelable(false);
        initView(msg);
    }

    /**
     * The order of construction matters, because each RelativeLayout rule refers to the id of a
     * sibling that must already exist. The chain runs title, then divider, then message, then
     * button row, and the lower divider is pinned to the top of the button row.
     */
    private void initView(String msg) {
        int width;
        // The card is 350dp wide in landscape and 380dp in every other orientation. After this
        // point the card does not react to a rotation.
        if(configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            width = DensityUtil.dip2px(getContext(), 350);
        }else{
            width = DensityUtil.dip2px(getContext(), 380);
        }

        //变暗
        setBackgroundColor(Color.parseColor("#80000000"));

        // 底部背景
        RelativeLayout lsvBgLayout = new RelativeLayout(getContext());
        lsvBgLayout.setId(FunResUtil.generateViewId());
        GradientDrawable lsvBgDrawable = new GradientDrawable();
        lsvBgDrawable.setShape(GradientDrawable.RECTANGLE);
        lsvBgDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 8));
        lsvBgDrawable.setColor(Color.parseColor("#F9F9F9"));
        lsvBgLayout.setBackground(lsvBgDrawable);
        // Only the top padding is non-zero, so the title starts 15dp down while the button row
        // sits flush with the bottom corners.
        lsvBgLayout.setPadding(DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 0));
        RelativeLayout.LayoutParams lsvBgLayoutLp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card is centred in this view, and the semi-transparent background fills the rest of
        // the screen.
        lsvBgLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(lsvBgLayout, lsvBgLayoutLp);

        tv_title = new TextView(getContext());
        tv_title.setId(FunResUtil.generateViewId());
        tv_title.setIncludeFontPadding(false);
        // Together with MATCH_PARENT and centre gravity, a long localized title stays on one line
        // and is truncated rather than growing the card.
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_title.setTextColor(Color.parseColor("#3b3b3b"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(-1, -2);
        lsvBgLayout.addView(tv_title, titleLp);
        tv_title.setText(FunResUtil.getString("fp_account_ui__notice"));

        View view1 = new View(getContext());
        view1.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams view1Lp = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(getContext(), 0.5f));
        view1Lp.addRule(RelativeLayout.BELOW, tv_title.getId());
        view1Lp.topMargin = DensityUtil.dip2px(getContext(), 15);
        view1.setBackgroundColor(Color.parseColor("#E9E9E9"));
        lsvBgLayout.addView(view1, view1Lp);

        // 线下分割区
        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setId(FunResUtil.generateViewId());
        // The scrolling movement method combined with setMaxLines(7) lets a long message scroll
        // inside a box of at most seven lines. It does not stretch the card. The 60dp minimum
        // height keeps a short message from collapsing.
        tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_message.setTextColor(Color.parseColor("#6e6e6e"));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv_message.setLineSpacing(DensityUtil.dip2px(getContext(), 4), 1);
        tv_message.getPaint().setFakeBoldText(false);
        tv_message.setMaxLines(7);
        tv_message.setMinHeight(DensityUtil.dip2px(getContext(), 60));
        RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(-1, -2);
        messageLp.addRule(RelativeLayout.BELOW, view1.getId());
        messageLp.bottomMargin = DensityUtil.dip2px(getContext(), 14);
        messageLp.topMargin = DensityUtil.dip2px(getContext(), 14);
        messageLp.leftMargin = DensityUtil.dip2px(getContext(), 25);
        messageLp.rightMargin = DensityUtil.dip2px(getContext(), 25);
        lsvBgLayout.addView(tv_message, messageLp);
        tv_message.setText(msg);


        // 底部标记区
        btnLayout = new LinearLayout(getContext());
        btnLayout.setId(FunResUtil.generateViewId());
        btnLayout.setGravity(Gravity.CENTER);
        // The button row has a fixed height of 45dp, and its one child TextView is centred inside
        // it.
        RelativeLayout.LayoutParams btnLayoutLp = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(getContext(), 45));
        btnLayoutLp.addRule(RelativeLayout.BELOW, tv_message.getId());
        lsvBgLayout.addView(btnLayout, btnLayoutLp);

        tv_btn = new TextView(getContext());
        tv_btn.setId(FunResUtil.generateViewId());
        tv_btn.setSingleLine();
        tv_btn.setGravity(Gravity.CENTER);
        tv_btn.setTextColor(Color.parseColor("#FF5A00"));
        tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv_btn.setTypeface(Typeface.DEFAULT_BOLD);
        tv_btn.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        btnLayout.addView(tv_btn);

        // 底部分割线
        View view2 = new View(getContext());
        // This divider has no id, because no other rule refers to it. ALIGN_TOP places its 0.5dp
        // line over the upper edge of the button row.
        RelativeLayout.LayoutParams view2Lp = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(getContext(), 0.5f));
        view2Lp.addRule(RelativeLayout.ALIGN_TOP, btnLayout.getId());
        view2.setBackgroundColor(Color.parseColor("#E1E1E1"));
        lsvBgLayout.addView(view2, view2Lp);

        // Only the text is clickable, not the whole 45dp row. If no listener has been set, a tap
        // does nothing.
        tv_btn.setOnClickListener(v -> {
            if (onAccountBlockListener != null) {
                onAccountBlockListener.onClick();
            }
        });

    }

    public void setOnAccountBlockListener(OnAccountBlockListener onAccountBlockListener) {
        this.onAccountBlockListener = onAccountBlockListener;
    }

    /**
     * Implementers must also satisfy OnToolbarListener, because this interface extends it.
     */
    public interface OnAccountBlockListener extends OnToolbarListener {
        void onClick();
    }
}
