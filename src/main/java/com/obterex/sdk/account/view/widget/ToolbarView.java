/*
 * Builds a fixed-height title bar in code: a bold centred title, a close button at the end edge
 * and, when isHaveBack is true, a back button at the start edge. The constructor calls init, which
 * adds the children and wires their clicks to the two listener fields. The click lambdas read
 * those fields only when tapped, so setOnBackListener and setOnClosedListener work whether they
 * are called before or after the views exist. Every size goes through sizeAdapter.realSize, so the
 * numbers in init are design values rather than raw pixels.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 工具条控件
 */
public class ToolbarView extends RelativeLayout {
    /**
     * Both start null, and a tap with no listener set does nothing except, for close, hide the
     * keyboard.
     */
    private View.OnClickListener backListener,closedListener;
    public ToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean isHaveBack) {
        super(context);
        init(context,title,sizeAdapter,isHaveBack);
    }

    public void init(Context context, String title, FunSizeAdapter sizeAdapter, boolean isHaveBack){
        // The bar is 80 high. The title's 90 margins on each side match the 90-wide close button,
        // so the text stays clear of it.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, sizeAdapter.realSize(80)));
        TextView tv = new TextView(context);
        tv.setTextColor(Color.parseColor("#FF303030"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeAdapter.realSizeF(32));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams plp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        plp.addRule(RelativeLayout.CENTER_IN_PARENT);
        plp.setMargins(sizeAdapter.realSize(90),0,sizeAdapter.realSize(90),0);
        addView(tv,plp);

        // 自适应样式
        FunTvUtil.autoFitMoreLine(tv,title,plp.width, plp.height);


        ImageView close = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(close);
        LayoutParams vlp = new LayoutParams(sizeAdapter.realSize(90), sizeAdapter.realSize(90));
        // With 30 of padding on every side, the 90 by 90 button leaves a 30 by 30 area for the
        // icon while the whole square stays tappable.
        close.setPadding(sizeAdapter.realSize(30),sizeAdapter.realSize(30),sizeAdapter.realSize(30),sizeAdapter.realSize(30));
        vlp.addRule(RelativeLayout.CENTER_VERTICAL);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The close listener runs first, and then the keyboard is hidden using the close button's
        // window token.
        close.setOnClickListener(v -> {
            if(closedListener != null)
                closedListener.onClick(v);
            hideKeyBoard(close);
        });
        addView(close,vlp);

        // Without isHaveBack no back view is created, so a listener set through setOnBackListener
        // is never called.
        if(isHaveBack){
            ImageView ivBack = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png")
                    .autoMirrored()
                    .into(ivBack);
            LayoutParams slp = new LayoutParams(sizeAdapter.realSize(20), sizeAdapter.realSize(33));
            slp.addRule(RelativeLayout.CENTER_VERTICAL);
            slp.addRule(RelativeLayout.ALIGN_START);
            // A start margin of 33 places the 20 by 33 arrow near the start edge, vertically
            // centred and inside the title's 90 margin.
            slp.setMarginStart(sizeAdapter.realSize(33));
            ivBack.setOnClickListener(v -> {
                if(backListener != null)
                    backListener.onClick(v);
            });
            addView(ivBack,slp);
        }
    }

    /*隐藏键盘*/
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case hiding the keyboard is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    public void setOnBackListener(OnClickListener listener) {
        backListener = listener;
    }

    public void setOnClosedListener(OnClickListener listener) {
        closedListener = listener;
    }
}
