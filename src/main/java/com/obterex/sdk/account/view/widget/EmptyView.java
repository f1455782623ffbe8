/*
 * Builds a vertical placeholder with an image above a line of text from string resources, both
 * centered horizontally. showEmpty creates one and gives it layout params, a 384 by 370 box by
 * default. Sizes go through the FunSizeAdapter the caller passes in.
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
import com.obterex.sdk.img_loader.ImgLoader;

public class EmptyView extends LinearLayout implements View.OnClickListener {


    private final FunSizeAdapter sizeAdapter;

    public EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    protected void initView() {
        Context context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView ivNetworkEmpty = new ImageView(context);
        // The image is 384 by 300 after scaling, the same width as the default box in showEmpty.
        LinearLayout.LayoutParams ivNetworkEmptyLayoutParams = new LinearLayout.LayoutParams(sizeAdapter.realSize(384f), sizeAdapter.realSize(300f));
        addView(ivNetworkEmpty, ivNetworkEmptyLayoutParams);
        ImgLoader.load("android_asset://fp_res/fp__network_empty.png").asDrawable().into(ivNetworkEmpty);
        TextView tvNetworkEmpty = new TextView(context);
        tvNetworkEmpty.setText(FunResUtil.getString("fp_account_ui__network_empty"));
        // This text size is in raw pixels and does not go through sizeAdapter, so it does not
        // scale with the other sizes here.
        tvNetworkEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        tvNetworkEmpty.setTextColor(Color.parseColor("#FF999999"));
        LinearLayout.LayoutParams tvNetworkEmptyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only this top margin of 43 separates the text from the image. In the default 370 height,
        // 300 for the image plus 43 for the gap leaves 27 for the text line.
        tvNetworkEmptyLayoutParams.setMargins(0, this.sizeAdapter.realSize(43f), 0, 0);
        addView(tvNetworkEmpty, tvNetworkEmptyLayoutParams);
    }


    @Override
    public void onClick(View v) {

    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter funSizeAdapter) {
        return showEmpty(context, funSizeAdapter, new ViewGroup.MarginLayoutParams(funSizeAdapter.realSize(384f), funSizeAdapter.realSize(370f)));
    }

    /**
     * Only builds the view and applies layoutParams; the view is not added to any parent, so the
     * caller must attach the returned view.
     */
    public static EmptyView showEmpty(Context context, FunSizeAdapter funSizeAdapter, ViewGroup.LayoutParams layoutParams) {
        EmptyView emptyView = new EmptyView(context, funSizeAdapter);
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }

}
