/*
 * Builds one setting row in code as a horizontal LinearLayout: an icon, a bold title, a stretching
 * spacer, then an arrow, all on a card background taken from resources. setData fills the title
 * and icon and sets the arrow's visibility. Every size below is passed through realSize, which
 * uses the FunSizeAdapter obtained for Constant.size.WIDTH and HEIGHT, rather than being used as
 * raw pixels.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public class SettingItemView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivArrow;
    private final FunSizeAdapter funSizeAdapter;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The row is full width and 121 tall, with 24 at each side and 12 above and below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView();
    }

    private void initView() {
        Context context = getContext();
        ivIcon = new ImageView(context);
        LayoutParams ivIconLayoutParams = new LayoutParams(realSize(32), realSize(32));
        ivIconLayoutParams.setMarginStart(realSize(32));
        addView(ivIcon, ivIconLayoutParams);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#111111"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams tvTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleLayoutParams.setMarginStart(realSize(11));
        addView(tvTitle, tvTitleLayoutParams);
        View vSpace = new View(context);
        // Zero width with weight 1 makes this view take all the spare width, which pushes the
        // arrow to the end however long the title is.
        LinearLayout.LayoutParams vSpaceLayoutParams = new LayoutParams(0, 1);
        vSpaceLayoutParams.weight = 1f;
        addView(vSpace, vSpaceLayoutParams);
        ivArrow = new ImageView(context);
        LayoutParams ivArrowLayoutParams = new LayoutParams(realSize(11), realSize(17));
        ivArrowLayoutParams.setMarginStart(realSize(10));
        ivArrowLayoutParams.setMarginEnd(realSize(41));
        addView(ivArrow, ivArrowLayoutParams);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    public void setData(SettingData data, boolean hasArrow) {
        tvTitle.setText(data.title);
        ImgLoader.load(data.icon).asDrawable().into(ivIcon);
        // INVISIBLE rather than GONE keeps the arrow's slot and margins, so rows with and without
        // an arrow lay out the same.
        ivArrow.setVisibility(hasArrow ? VISIBLE : INVISIBLE);
    }

    /**
     * Delegates to the adapter obtained in the constructor; realSizeF is the float form, used here
     * for the title's pixel text size.
     */
    private int realSize(int px) {
        return funSizeAdapter.realSize(px);
    }

    private float realSizeF(int px) {
        return funSizeAdapter.realSizeF(px);
    }
}
