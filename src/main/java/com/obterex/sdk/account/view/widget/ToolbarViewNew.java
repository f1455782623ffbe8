/*
 * Builds the newer fixed-height toolbar, which shows a logo image in place of a title, along with
 * the same close button and optional back button as the older toolbar. The logo comes from an
 * image file whose path is stored in shared preferences. If no path is saved, or decoding throws
 * or returns null, a bundled asset is loaded instead, picked by FunSdk.isGlobal(). init runs from
 * the constructor, and the click lambdas read the two listener fields at tap time, so listeners
 * can be set at any point after construction.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.upload.utils.ImageFactory;

/**
 * 新样式 工具条控件
 */
public class ToolbarViewNew extends RelativeLayout {
    private View.OnClickListener backListener, closedListener;

    public ToolbarViewNew(Context context, FunSizeAdapter sizeAdapter, boolean isHaveBack) {
        super(context);
        init(context, sizeAdapter, isHaveBack);
    }

    public void init(Context context, FunSizeAdapter sizeAdapter, boolean isHaveBack) {
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, sizeAdapter.realSize(90)));
        ImageView ivLogo = new ImageView(context);
        // The logo box is 268 wide and 90 tall, centred horizontally and pushed down by a top
        // margin of 20.
        LayoutParams plp = new LayoutParams(sizeAdapter.realSize(268), sizeAdapter.realSize(90));
        plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        plp.setMargins(sizeAdapter.realSize(90), sizeAdapter.realSize(20), sizeAdapter.realSize(90), 0);

        // The path is read through the app context, not the context passed in. With the empty
        // default, the decode is skipped and the bundled logo is used.
        String imagePath = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, "");
        Bitmap bmp = null;
        if(!TextUtils.isEmpty(imagePath)){
            try {
                // The decode is given 536 by 170 as its target size. Any exception is only logged
                // and leaves bmp null, so the fallback below applies. For example, a saved path to
                // an unreadable file logs a warning and then shows the default asset.
                bmp = ImageFactory.getSmallBitmap(imagePath, 536, 170);
            }catch (Exception e){
                FunLog.w("ToolbarViewNew=="+e);
            }
        }

        // isGlobal() decides which of two bundled logos serves as the fallback.
        final String defaultUrl = FunSdk.isGlobal()?"android_asset://fp_res/fp__logo_default.png":"android_asset://fp_res/fp__logo_default_cn.png";
        if(bmp != null){
            ivLogo.setImageBitmap(bmp);
        }else{
            ImgLoader.load(defaultUrl).into(ivLogo);
        }
        addView(ivLogo, plp);

        ImageView close = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(close);
        LayoutParams vlp = new LayoutParams(sizeAdapter.realSize(90), sizeAdapter.realSize(90));
        // Padding of 33 here, against 30 in the older toolbar, leaves a 24 by 24 icon area inside
        // the 90 by 90 square.
        close.setPadding(sizeAdapter.realSize(33), sizeAdapter.realSize(33), sizeAdapter.realSize(33), sizeAdapter.realSize(33));
        vlp.addRule(RelativeLayout.CENTER_VERTICAL);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The close listener runs first. The keyboard is then hidden through the close button's
        // window token, even when no listener is set.
        close.setOnClickListener(v -> {
            if (closedListener != null)
                closedListener.onClick(v);
            hideKeyBoard(close);
        });
        addView(close, vlp);

        // Without isHaveBack no back view exists, so setOnBackListener has nothing to act on.
        if (isHaveBack) {
            ImageView ivBack = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png")
                    .autoMirrored()
                    .into(ivBack);
            LayoutParams slp = new LayoutParams(sizeAdapter.realSize(20), sizeAdapter.realSize(33));
            slp.addRule(RelativeLayout.CENTER_VERTICAL);
            slp.addRule(RelativeLayout.ALIGN_START);
            // A start margin of 33 places the 20 by 33 arrow near the start edge, vertically
            // centred.
            slp.setMarginStart(sizeAdapter.realSize(33));
            ivBack.setOnClickListener(v -> {
                if (backListener != null)
                    backListener.onClick(v);
            });
            addView(ivBack, slp);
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
