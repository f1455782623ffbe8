/*
 * Builds a 100-unit-high toolbar row in code. It has a centered title, a close image at the end
 * edge, a back image at the start and a one-unit divider along the bottom. Taps on the two images
 * go to listeners set with setOnBackListener and setOnClosedListener. Both listeners are read at
 * tap time, so they may be set after construction. Closing also hides the soft keyboard after its
 * listener runs.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class UserCenterToolbarView extends RelativeLayout {

    public UserCenterToolbarView(Context context, FunSizeAdapter funSizeAdapter,String title) {
        super(context);
        init(context,funSizeAdapter,title);
    }

    /**
     * Sets this view's own layout params and adds all four children.
     */
    public void init(Context context, FunSizeAdapter funSizeAdapter,String title){
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,funSizeAdapter.realSize(100)));
        // 标题
        TextView titleTxt = new TextView(context);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,funSizeAdapter.realSize(45));
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Centered in the row but pushed 23 units down by the top margin, inside a 45-unit-high
        // text box.
        titleParam.setMargins(0,funSizeAdapter.realSize(23),0,0);
        titleTxt.setText(title);
        titleTxt.setTextColor(Color.parseColor("#FF303030"));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSize(32));
        addView(titleTxt,titleParam);

        // 关闭按钮
        ImageView closeImg = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(closeImg);
        // The 90 by 90 box with 33-unit padding on every side leaves 90 - 33 - 33 = 24 units for
        // the close icon. The back image uses the same sizes.
        RelativeLayout.LayoutParams closeImgParam = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(90),funSizeAdapter.realSize(90));
        closeImg.setPadding(funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33));
        closeImgParam.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImgParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The close listener runs first. The keyboard is then hidden through the close image's
        // window token, even if no listener was set.
        closeImg.setOnClickListener(v -> {
            if(closedListener != null){
                closedListener.onClick(v);
            }
            hideKeyBoard(closeImg);
        });
        addView(closeImg,closeImgParam);

        // 返回按钮
        ImageView backImg = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(backImg);
        RelativeLayout.LayoutParams backImgParam = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(90),funSizeAdapter.realSize(90));
        backImg.setPadding(funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33),
                funSizeAdapter.realSize(33));
        backImgParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backImgParam.addRule(RelativeLayout.ALIGN_START);
        // Placed 33 units in from the start edge, so the back image and the close image are not
        // symmetric.
        backImgParam.setMarginStart(funSizeAdapter.realSize(33));
        backImg.setOnClickListener(v -> {
            if(backListener != null){
                backListener.onClick(v);
            }
        });
        addView(backImg,backImgParam);

        View splitLine = new View(context);
        splitLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LayoutParams splitLineParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,funSizeAdapter.realSize(1));
        // Spans the full width at the bottom edge as a one-unit line.
        splitLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(splitLine,splitLineParam);
    }

    /**
     * Uses the given view's window token and does nothing if the input method service is
     * unavailable.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(keyboard != null){
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Null until set, and in that case a tap on the back image does nothing.
     */
    private OnClickListener backListener;
    private OnClickListener closedListener;

    public void setOnBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setOnClosedListener(OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}
