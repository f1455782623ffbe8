/*
 * Shows a one-button notice as a FunViewGroup: a translucent dark background with a centered white
 * rounded card that holds a fixed error title, the caller's content text and a single button that
 * closes it. showView builds the dialog inside ThreadUtil.runOnUI with FunSdk.getActivity() and
 * passes it to FunViewManager.showView. Nothing is reported back to the caller when it closes.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPDialog extends FunViewGroup<FPDialog> {

    /**
     * Used both in setGroupAndViewId and in the button's closeView call, which is what ties the
     * button to this dialog.
     */
    private static final String PAGE_ID = "fp-dialog";

    FunSizeAdapter funSizeAdapter;

    public FPDialog(@NonNull Context context, String content) {
        super(context);
        this.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        setCancelable(true);
        initView(content);
    }

    public static void showView(String content) {
        // Construction also happens inside the UI-thread task, so no view is built on the calling
        // thread.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPDialog(FunSdk.getActivity(), content)));
    }

    private void initView(String content) {

        setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout notNetworkDialog = new LinearLayout(getContext());
        notNetworkDialog.setOrientation(LinearLayout.VERTICAL);
        notNetworkDialog.setGravity(Gravity.CENTER);
        notNetworkDialog.setPadding(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(30f), funSizeAdapter.realSize(34f), funSizeAdapter.realSize(30f));

        // The card is 580 wide with wrapped height and is centered in this view; it is padded 34
        // at the sides and 30 at top and bottom.
        RelativeLayout.LayoutParams notNetworkDialogLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        notNetworkDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(notNetworkDialog, notNetworkDialogLayoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30f));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        gradientDrawable.setStroke(funSizeAdapter.realSize(2f), Color.BLACK);
        notNetworkDialog.setBackground(gradientDrawable);
        TextView tvContentTitle = new TextView(getContext());
        tvContentTitle.setText(FunResUtil.getString("fp_account_ui__dialog_title_error"));
        tvContentTitle.setGravity(Gravity.CENTER);
        tvContentTitle.setTextColor(Color.parseColor("#FF001111"));
        tvContentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        notNetworkDialog.addView(tvContentTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvContent = new TextView(getContext());
        // The 50 top padding inside the text view spaces the content below the title.
        tvContent.setPadding(0, funSizeAdapter.realSize(50f), 0, 0);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setText(content);
        tvContent.setTextColor(Color.parseColor("#FF666666"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        notNetworkDialog.addView(tvContent);

        TextView btnCommit = new TextView(getContext());
        // The button is 231 by 81 with 40 above it; the card's CENTER gravity centers it
        // horizontally.
        RelativeLayout.LayoutParams btnCommitLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(231f), funSizeAdapter.realSize(81f));
        btnCommitLayoutParams.topMargin = funSizeAdapter.realSize(40f);
        btnCommit.setGravity(Gravity.CENTER);
        btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The image is loaded as the button's background, behind the white label set below.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(btnCommit);
        btnCommit.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        btnCommit.setTextColor(Color.parseColor("#FFFFFFFF"));
        notNetworkDialog.addView(btnCommit, btnCommitLayoutParams);
        // Closing by group and PAGE_ID removes this dialog; no callback is made.
        btnCommit.setOnClickListener(v -> FunViewManager.closeView("fp-user-center", PAGE_ID));
    }

}
