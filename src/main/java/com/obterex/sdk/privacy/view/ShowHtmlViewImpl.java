/*
 * Lays out the web page screen on a white full-screen background: a 100-unit header with a centred
 * title, back and close buttons at its edges, a divider at 100, and the base class's WebView
 * filling everything below it. The back button steps back through the page history until none
 * remains or a deletion success has been flagged, then closes; the close button always closes. The
 * page at mHtmlPath is loaded as the last step of initView.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

final class ShowHtmlViewImpl extends ShowHtmlView {
    /**
     * Assigned only after the superclass constructor returns; until then it is null.
     */
    private Configuration configuration;

    protected ShowHtmlViewImpl(Context context,Object[] arg) {
        super(context,arg);
        // setSizeAdapter and initView have already run from the superclass constructor by this
        // point, which is why setSizeAdapter loads the configuration itself when the field is
        // still null.
        configuration = FunSdk.getActivity().getResources().getConfiguration();

    }

    @Override
    protected void setSizeAdapter() {
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Portrait uses a 750 by 1334 reference, landscape the swapped 1334 by 750.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View rootView) {
        rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initView(Context context, FunWebView webView) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Full-width, 100-unit header row; gravity CENTER puts the visible title in its middle.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(100));
        addView(linearLayout, linearLayoutParams);

        //Logo图片
        ImageView logoImage = new ImageView(context);
        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoImageParams = new LinearLayout.LayoutParams(realSize(208), realSize(57));
        linearLayout.addView(logoImage, logoImageParams);
        ImgLoader.load("android_asset://privacy_policy/fp__logo.png").size(logoImageParams.width, logoImageParams.height).into(logoImage);
        // The logo is still loaded but GONE, so it takes no space and the title is centred alone.
        logoImage.setVisibility(View.GONE);

        //分割Logo和标题
        View divideLine = new View(context);
        divideLine.setBackgroundColor(Color.rgb(17, 17, 17));
        LinearLayout.LayoutParams divideLineLayoutParams = new LinearLayout.LayoutParams(realSize(1), realSize(27));
        divideLineLayoutParams.leftMargin = divideLineLayoutParams.rightMargin = realSize(30);
        linearLayout.addView(divideLine, divideLineLayoutParams);
        // Also GONE, so its 30-unit side margins add no width either.
        divideLine.setVisibility(View.GONE);

        //标题
        TextView title = new TextView(context);
        title.setSingleLine();
        title.setIncludeFontPadding(false);
        title.setTextColor(Color.rgb(17, 17, 17));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //返回键
        ImageView backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Inside the 120 by 60 touch box this padding leaves 120 - 20 - 36 = 64 by 60 - 25 = 35
        // design units for the icon, so the tap area is larger than the drawn image.
        backView.setPadding(realSize(20), realSize(12.5f), realSize(36), realSize(12.5f));

        int backWidth = realSize(120);
        int backHeight = realSize(60);
        RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(backWidth, backHeight);
        backViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backViewParams.topMargin = realSize(25);
        backViewParams.leftMargin = realSize(40);
        addView(backView, backViewParams);
        ImgLoader.load("android_asset://privacy_policy/fp__back.png").size(backHeight).into(backView);

        //关闭键
        ImageView closeView = new ImageView(context);
        closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = realSize(13F);
        // Padding is 13 vertically and 26 horizontally, leaving 120 - 52 = 68 by 60 - 26 = 34
        // design units for the icon.
        closeView.setPadding(padding * 2, padding, padding * 2, padding);

        int closeImageWidth = realSize(120);
        int closeImageHeight = realSize(60);
        RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(closeImageWidth, closeImageHeight);
        closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeViewParams.topMargin = realSize(25);
        closeViewParams.rightMargin = realSize(40);
        addView(closeView, closeViewParams);
        ImgLoader.load("android_asset://privacy_policy/fp__close.png").size(closeImageHeight).into(closeView);

        //分割线
        View divideLineComplete = new View(context);
        // This divider needs an id because the WebView is placed BELOW it.
        divideLineComplete.setId(FunResUtil.generateViewId());
        divideLineComplete.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams divideLineLayoutParamsComplete = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(1));
        // A top margin of 100 places it at the header's bottom edge.
        divideLineLayoutParamsComplete.topMargin = realSize(100);
        addView(divideLineComplete, divideLineLayoutParamsComplete);

        //webView
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // MATCH_PARENT with the BELOW rule makes the WebView fill the space under the divider.
        RelativeLayout.LayoutParams contentViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentViewParam.addRule(RelativeLayout.BELOW, divideLineComplete.getId());
        addView(webView, contentViewParam);

        // 设置监听器
        backView.setOnClickListener(v -> {
            // Once a deletion success has been recorded, back no longer walks the page history; it
            // closes the view, which also runs the deletion callback through closeCurrentView.
            if (webView.canGoBack()
                    && !DeleteCallbackManager.getInstance().getDeleteAccountSuccessState()) {
                webView.goBack();
            } else {
                ShowHtmlViewImpl.this.closeCurrentView();
            }
        });
        closeView.setOnClickListener(v -> {
            ShowHtmlViewImpl.this.closeCurrentView();
        });
        // The title text is the string passed to show.
        title.setText(mTitleText);

        // 加载网页数据
        webView.loadUrl(mHtmlPath);
    }
}
