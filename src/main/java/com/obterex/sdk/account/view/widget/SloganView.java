/*
 * Builds a full-size RelativeLayout with a 580 by 106 logo in the center. The logo is the image at
 * a path saved in shared preferences if that image decodes. Otherwise it is a bundled asset chosen
 * by the build's game area. create keeps no state, so each call builds new views.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.upload.utils.ImageFactory;

public class SloganView {

    public View create(Context context, FunSizeAdapter funSizeAdapter) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView logoIv = new ImageView(context);
        // FIT_XY stretches whichever image loads to fill the 580 by 106 box and ignores its aspect
        // ratio.
        logoIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), funSizeAdapter.realSize(106));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        String defaultLogo = "android_asset://fp_res/fp__logo_default.png";
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            defaultLogo = "android_asset://fp_res/fp__logo_default_cn.png";
        }
        // An empty default means no path was saved, so decoding is skipped and the asset is used.
        String stringPath = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, "");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(stringPath)) {
            try {
                // A decode failure is logged and leaves bitmap null, which falls through to the
                // asset.
                bitmap = ImageFactory.getSmallBitmap(stringPath, 536, 170);
            } catch (Exception e) {
                FunLog.w("ToolbarViewNew==" + e);
            }
        }
        // Both paths are logged on every call, whether or not the saved image loaded.
        FunLog.w("ToolbarViewNew==" + stringPath);
        FunLog.w("ToolbarViewNew==" + defaultLogo);
        if (bitmap != null) {
            logoIv.setImageBitmap(bitmap);
        } else {
            ImgLoader.load(defaultLogo).into(logoIv);
        }

        relativeLayout.addView(logoIv, layoutParams);
        return relativeLayout;
    }
}
