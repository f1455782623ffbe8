/*
 * Builds a single account row in code: a horizontal strip holding the icon, a bold title, a
 * flexible gap, the subtitle and an arrow, with a one-unit grey divider underneath. All sizes are
 * design units turned into pixels by a FunSizeAdapter obtained for the shared Constant design
 * size. The constructor builds the whole view tree once through initView. setData then only fills
 * in text, icon and arrow visibility, so it relies on those views already existing.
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

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountItemView extends LinearLayout {
    private final FunSizeAdapter funSizeAdapter;

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageView ivArrow;

    public AccountItemView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        //默认尺寸
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        // The row height of 101 units is the 100-unit top strip plus the 1-unit divider stacked
        // under it in this vertical layout.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(101)));

        initView();
    }

    private void initView() {
        Context context = getContext();
        LinearLayout topView = new LinearLayout(context);
        topView.setOrientation(HORIZONTAL);
        topView.setGravity(Gravity.CENTER_VERTICAL);
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100)));

        {
            ivIcon = new ImageView(context);
            LayoutParams lp = new LayoutParams(funSizeAdapter.realSize(54), funSizeAdapter.realSize(54));
            // The icon is a 54x54 square inset 36 units from the start edge.
            lp.setMarginStart(funSizeAdapter.realSize(36));
            topView.addView(ivIcon, lp);
        }

        {
            tvTitle = new TextView(context);
            // The size is given in raw pixels because realSizeF already returns the scaled pixel
            // value.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
            tvTitle.setTextColor(Color.parseColor("#FF14171A"));
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMarginStart(funSizeAdapter.realSize(16));
            topView.addView(tvTitle, lp);
        }

        {
            View view = new View(context);
            // A zero width with weight 1 lets this spacer take all leftover width, which pushes
            // the subtitle and arrow to the end edge.
            LayoutParams lp = new LayoutParams(0, 1);
            lp.weight = 1;
            topView.addView(view, lp);
        }

        {
            tvSubtitle = new TextView(context);
            tvSubtitle.setTextColor(Color.parseColor("#FF14171A"));
            // The subtitle uses the same 30-unit size as the title, scaled through the int helper.
            tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            topView.addView(tvSubtitle, lp);
        }


        {
            ivArrow = new ImageView(context);
            LayoutParams lp = new LayoutParams(funSizeAdapter.realSize(25), funSizeAdapter.realSize(25));
            // A 10-unit gap separates the arrow from the subtitle, and 36 units keep it off the
            // end edge, matching the icon's start inset.
            lp.setMarginStart(realSize(10));
            lp.setMarginEnd(realSize(36));
            topView.addView(ivArrow, lp);
            // The arrow image is the same for every row, so it is loaded once here rather than on
            // each bind.
            ImgLoader.load("android_asset://fp_res/fp__arrow.png")
                    .asDrawable()
                    .autoMirrored()
                    .into(ivArrow);
        }

        //border
        {
            View bottomView = new View(getContext());
            // The 1-unit divider is added to the outer vertical layout, so it sits below the whole
            // top strip.
            bottomView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    funSizeAdapter.realSize(1)));
        }
    }

    public void setData(AccountData accountData, boolean showArrow) {
        tvTitle.setText(accountData.getTitle());
        // The icon path comes straight from the login type and is loaded through ImgLoader into
        // the icon view.
        ImgLoader.load(accountData.loginType.icon)
                .asDrawable()
                .into(ivIcon);
        tvSubtitle.setText(accountData.getSubTitle());
        // INVISIBLE, unlike GONE, keeps the arrow's space, so the subtitle stays in the same place
        // whether or not the arrow shows.
        ivArrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scales a design size to pixels through this row's FunSizeAdapter.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }
}
