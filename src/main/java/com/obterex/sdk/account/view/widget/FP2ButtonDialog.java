/*
 * Shows a cancel/confirm dialog as a FunViewGroup: a translucent dark background with a centered
 * white rounded card that holds a fixed title, the caller's content text and a row of two buttons.
 * showView builds it on the UI thread against FunSdk.getActivity() and hands it to FunViewManager.
 * Both buttons close the dialog by passing FunViewManager.closeView the same group and PAGE_ID
 * given to setGroupAndViewId. The confirm button calls the listener first.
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

public class FP2ButtonDialog extends FunViewGroup<FP2ButtonDialog> {

    /**
     * Taken from the constructor and read only when the confirm button is clicked; it may be null.
     */
    private onClickListener listener;

    public interface onClickListener {
        void onConfirm();
    }


    /**
     * Must match between setGroupAndViewId and both closeView calls below; it differs from the ids
     * of the other dialogs in this package.
     */
    private static final String PAGE_ID = "fp-dialog2";

    FunSizeAdapter funSizeAdapter;

    public FP2ButtonDialog(@NonNull Context context, String content, onClickListener confirmListener) {
        super(context);
        this.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Obtained with the same width and height given to setAxureSize; every size in initView
        // goes through it.
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        listener = confirmListener;
        setCancelable(true);
        initView(content);
    }

    public static void showView(String content, onClickListener confirmListener) {
        // Both construction and showing happen inside the task given to ThreadUtil.runOnUI, so no
        // view is created on the calling thread.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FP2ButtonDialog(FunSdk.getActivity(), content, confirmListener)));
    }

    private void initView(String content) {

        setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout notNetworkDialog = new LinearLayout(getContext());
        notNetworkDialog.setOrientation(LinearLayout.VERTICAL);
        notNetworkDialog.setGravity(Gravity.CENTER);
        // The card pads its contents 34 at the sides and 30 at top and bottom; it is 580 wide and
        // wraps its height.
        notNetworkDialog.setPadding(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(30f), funSizeAdapter.realSize(34f), funSizeAdapter.realSize(30f));

        RelativeLayout.LayoutParams notNetworkDialogLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        notNetworkDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(notNetworkDialog, notNetworkDialogLayoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(30f));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        // A 2 wide black border around the white fill with 30 corner radius outlines the card.
        gradientDrawable.setStroke(funSizeAdapter.realSize(2f), Color.BLACK);
        notNetworkDialog.setBackground(gradientDrawable);
        TextView tvContentTitle = new TextView(getContext());
        tvContentTitle.setText(FunResUtil.getString("fp_account_ui__social_bind_cancel_tips"));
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

        LinearLayout buttonContent = new LinearLayout(getContext());
        buttonContent.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 81 tall, with 34 at each side and 50 above it.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81f));
        buttonLayoutParams.setMargins(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(50f), funSizeAdapter.realSize(34f), 0);
        notNetworkDialog.addView(buttonContent, buttonLayoutParams);

        TextView btnCancel = new TextView(getContext());
        LinearLayout.LayoutParams btnCancelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81f));
        // Both buttons have weight 1 and 30 of margin on their inner side, so they split the row
        // equally with a 60 gap between them.
        btnCancelLayoutParams.weight = 1f;
        btnCancelLayoutParams.setMarginEnd(funSizeAdapter.realSize(30f));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(btnCancel);
        btnCancel.setText(FunResUtil.getString("fp_account_ui__social_bind_cancel"));
        btnCancel.setTextColor(Color.parseColor("#FFFFFFFF"));
        btnCancel.setGravity(Gravity.CENTER);
        // Cancel only closes the dialog; the listener is not called.
        btnCancel.setOnClickListener(v -> FunViewManager.closeView("fp-user-center", PAGE_ID));
        buttonContent.addView(btnCancel, btnCancelLayoutParams);

        TextView btnCommit = new TextView(getContext());
        LinearLayout.LayoutParams btnCommitLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btnCommitLayoutParams.weight = 1f;
        btnCommitLayoutParams.setMarginStart(funSizeAdapter.realSize(30f));
        btnCommit.setGravity(Gravity.CENTER);
        btnCommit.setGravity(Gravity.CENTER);
        btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnCommit.setText(FunResUtil.getString("fp_account_ui__social_bind_confirm"));
        btnCommit.setTextColor(Color.parseColor("#FF999999"));
        GradientDrawable gradientDrawableCommit = new GradientDrawable();
        gradientDrawableCommit.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableCommit.setCornerRadius(funSizeAdapter.realSize(10f));
        gradientDrawableCommit.setColor(Color.parseColor("#FFFFFFFF"));
        gradientDrawableCommit.setStroke(funSizeAdapter.realSize(2f), 0xFFC3C3C3);
        btnCommit.setBackground(gradientDrawableCommit);
        // Confirm calls the listener before closing, so the listener runs while the dialog is
        // still shown; with a null listener the button just closes it.
        btnCommit.setOnClickListener(v -> {
            if (listener != null)
                listener.onConfirm();
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        buttonContent.addView(btnCommit, btnCommitLayoutParams);
    }

}
