/*
 * Shows a network-error panel as a vertical, horizontally centered column holding an error image,
 * a tip text and a reload button. A tap on the button reaches onClick, which runs the stored
 * Runnable. The static showNetWorkErr factories build the panel, apply layout params and store
 * that Runnable. They do not add the panel to any parent, so the caller must.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class NetWorkErrView extends LinearLayout implements View.OnClickListener {

    private FunSizeAdapter sizeAdapter;
    /**
     * The action for a reload tap. When it is null, a tap does nothing.
     */
    private Runnable run;

    public NetWorkErrView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    private void initView() {
        Context context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeAdapter.realSize(395), sizeAdapter.realSize(285));
        addView(iv, layoutParams);
        ImgLoader.load("android_asset://fp_res/fp__network_err.png").asDrawable().into(iv);


        TextView tipTv = new TextView(context);
        tipTv.setText(FunResUtil.getString("fp_account_ui__network_err"));
        // These text sizes are plain pixels: 26 here and 30 on the button. They do not go through
        // sizeAdapter, unlike the image size and the margins.
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        tipTv.setTextColor(Color.parseColor("#FF999999"));
        tipTv.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(sizeAdapter.realSize(30f), sizeAdapter.realSize(52f), sizeAdapter.realSize(30f), sizeAdapter.realSize(50f));
        addView(tipTv, layoutParams);

        TextView textView2 = new TextView(context);
        textView2.setText(FunResUtil.getString("fp_account_ui__reload"));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        textView2.setTextColor(Color.parseColor("#FFFE6917"));
        textView2.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card_selected"));
        // The view is its own click listener, so each tap runs whatever Runnable is current at
        // that moment, including one set later with setRun.
        textView2.setOnClickListener(this);
        LayoutParams lp_child = new LinearLayout.LayoutParams(sizeAdapter.realSize(200), sizeAdapter.realSize(70));
        addView(textView2, lp_child);
        FunTvUtil.autoFitMoreLine(textView2, FunResUtil.getString("fp_account_ui__reload"), sizeAdapter.realSize(200), sizeAdapter.realSize(200));

    }

    @Override
    public void onClick(View v) {
        if (run != null) {
            run.run();
        }
    }

    public Runnable getRun() {
        return run;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }


    /**
     * Defaults the panel to WRAP_CONTENT in both directions.
     */
    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        return showNetWorkErr(context, sizeAdapter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), run);
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams, Runnable run) {
        NetWorkErrView netWorkErrView = new NetWorkErrView(context, sizeAdapter);
        netWorkErrView.setLayoutParams(layoutParams);
        // Sets the field directly, which has the same effect as setRun. Passing null leaves the
        // button with no action.
        netWorkErrView.run = run;
        return netWorkErrView;
    }
}
