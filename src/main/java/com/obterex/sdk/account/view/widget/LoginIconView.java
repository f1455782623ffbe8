/*
 * Builds a login-history row inside a RelativeLayout: a head icon at the left, the user id beside
 * it, a history icon and the last-login text under the id, and a tail icon pinned to the right
 * edge. initView creates all five children once, from the constructor arguments. It sizes them
 * through sizeAdapter from design units and places them with RIGHT_OF, BELOW and
 * ALIGN_PARENT_RIGHT rules.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class LoginIconView extends RelativeLayout {

    private final FunSizeAdapter sizeAdapter;
    /**
     * These values are read only by initView during construction, and there are no setters.
     */
    private String headIcon;
    private String tailIcon;
    private String userId;
    private String lastLoginTime;

    public LoginIconView(Context context, FunSizeAdapter sizeAdapter, String headIcon, String tailIcon, String userId, String lastLoginTime) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        this.userId = userId;
        this.lastLoginTime = lastLoginTime;
        this.headIcon = headIcon;
        this.tailIcon = tailIcon;
        initView();
    }

    protected void initView() {
        Context context = getContext();

        ImageView iv = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(sizeAdapter.realSize(60F), sizeAdapter.realSize(60F));
        layoutParams.setMargins(sizeAdapter.realSize(31F), sizeAdapter.realSize(33F), 0, 0);

        // The id must be set before the next views call iv.getId() in their RIGHT_OF rules,
        // because each rule stores the id value at the moment it is added.
        iv.setId(FunResUtil.generateViewId());
        addView(iv, layoutParams);
        ImgLoader.load(headIcon).asDrawable().into(iv);

        TextView tv_user_id = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, sizeAdapter.realSize(42F));
        layoutParams.setMargins(sizeAdapter.realSize(19F), sizeAdapter.realSize(20F), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iv.getId());

        tv_user_id.setId(FunResUtil.generateViewId());
        tv_user_id.setText(userId);
        tv_user_id.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(30F));
        tv_user_id.setTextColor(Color.parseColor("#FF14171A"));
        addView(tv_user_id, layoutParams);

        ImageView iv2 = new ImageView(context);
        layoutParams = new LayoutParams(sizeAdapter.realSize(22F), sizeAdapter.realSize(20F));
        layoutParams.setMargins(sizeAdapter.realSize(19F), sizeAdapter.realSize(18F), 0, 0);

        iv2.setId(FunResUtil.generateViewId());
        // The history icon goes under the id and to the right of the head icon with the same
        // 19-unit start margin as the id text, so the two share a left edge.
        layoutParams.addRule(BELOW, tv_user_id.getId());
        layoutParams.addRule(RIGHT_OF, iv.getId());
        addView(iv2, layoutParams);
        ImgLoader.load("android_asset://fp_res/fp__history_icon.png").asDrawable().into(iv2);

        TextView tv_last_login = new TextView(context);
        // The text box is a fixed 204 by 33 units. It gets no id because no other child is
        // anchored to it.
        layoutParams = new LayoutParams(sizeAdapter.realSize(204F), sizeAdapter.realSize(33F));
        layoutParams.setMargins(sizeAdapter.realSize(7F), sizeAdapter.realSize(10F), 0, 0);
        tv_last_login.setText(lastLoginTime);
        layoutParams.addRule(BELOW, tv_user_id.getId());
        layoutParams.addRule(RIGHT_OF, iv2.getId());
        tv_last_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(24F));
        tv_last_login.setTextColor(Color.parseColor("#FF999999"));
        addView(tv_last_login, layoutParams);
        ImageView iv3 = new ImageView(context);
        layoutParams = new LayoutParams(sizeAdapter.realSize(30F), sizeAdapter.realSize(30F));
        // When the row's height wraps its content, this icon sets that height: 48 + 30 + 46 = 124
        // units, against 20 + 42 + 10 + 33 = 105 for the last-login text.
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, sizeAdapter.realSize(48F), sizeAdapter.realSize(30F), sizeAdapter.realSize(46F));
        addView(iv3, layoutParams);
        ImgLoader.load(tailIcon).asDrawable().into(iv3);

    }

}
