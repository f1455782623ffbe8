/*
 * Draws one game card as a RelativeLayout: a round avatar at the start, the game name and a
 * role-count line beside it, and a tick at the end. The tick shows only when the game's appId
 * matches the app's own build AppId. setData must run before updateBack, because updateBack reads
 * the game that setData stores. Each bind also replaces the click handler, so a tap reports the
 * game bound last. Sizes are design units scaled by a FunSizeAdapter for the shared Constant
 * design size.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class GameItemView extends RelativeLayout {
    private FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDetail;
    private ImageView ivSelect;

    private OnGameClickListener roleClickListener;
    private FPGame currentRole;

    public GameItemView(Context context, final OnGameClickListener gameClickListener) {
        super(context);
        this.roleClickListener = gameClickListener;

        // The card is 121 units tall, with 24 units of side margin and 12 units above and below,
        // so two stacked cards sit 24 units apart.
        LayoutParams selfLP = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        selfLP.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(selfLP);

        initView(context);
    }

    private void initView(Context context) {
        int detailSize = realSize(20);
        int nameHeight = realSize(30);

        {
            // The tick starts GONE and only becomes visible when updateBack finds that the card's
            // game is the current app.
            ivSelect = new ImageView(context);
            LayoutParams lp = new LayoutParams(realSize(22), realSize(22));
            // The tick is end-aligned and vertically centred, 26 units from the end edge.
            lp.addRule(ALIGN_PARENT_END);
            lp.setMarginEnd(realSize(26));
            lp.addRule(CENTER_VERTICAL);
            addView(ivSelect, lp);
            ivSelect.setVisibility(View.GONE);
            ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png")
                    .into(ivSelect);
        }
        {
            ivHead = new ImageView(context);
            // Generated ids let later siblings position themselves relative to this view with
            // END_OF or RIGHT_OF rules.
            ivHead.setId(FunResUtil.generateViewId());
            LayoutParams lp = new LayoutParams(realSize(80), realSize(80));
            // Start-relative rules and margins exist from API 17 (JELLY_BEAN_MR1). Older versions
            // fall back to left-based rules, which match start in a left-to-right layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.addRule(ALIGN_PARENT_START);
                lp.setMarginStart(realSize(20));
            } else {
                lp.addRule(ALIGN_PARENT_LEFT);
                lp.leftMargin = realSize(20);
            }
            lp.addRule(CENTER_VERTICAL);
            addView(ivHead, lp);
        }
        {
            tvName = new TextView(context);
            tvName.setId(FunResUtil.generateViewId());
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
            tvName.setTextColor(Color.parseColor("#333333"));
            tvName.setGravity(Gravity.CENTER_VERTICAL);
            // The name band is 30 units tall and starts 27 units from the top, so it spans units
            // 27 to 57 of the 121-unit card.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, nameHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.addRule(END_OF, ivHead.getId());
                lp.setMarginStart(realSize(16));
            } else {
                lp.addRule(RIGHT_OF, ivHead.getId());
                lp.leftMargin = realSize(16);
            }
            lp.topMargin = realSize(27);
            addView(tvName, lp);
        }
        {
            tvDetail = new TextView(context);
            tvDetail.setId(FunResUtil.generateViewId());
            tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
            tvDetail.setTextColor(Color.parseColor("#999999"));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The detail line starts where the name starts and sits 27 units above the bottom,
            // mirroring the name's 27-unit top margin.
            lp.addRule(ALIGN_START, tvName.getId());
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = realSize(27);
            addView(tvDetail, lp);
        }
        // The card background is looked up by resource name, and updateBack toggles the selected
        // state of this view.
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    public void setData(final FPGame gameData) {
        currentRole = gameData;
        // The avatar bitmap is wrapped in a circular RoundedBitmapDrawable, using resources from
        // the activity that FunSdk holds, so the avatar shows as a circle.
        ImgLoader.load(gameData.icon)
                .transformDrawable(new ITransformDrawable() {
                    @Override
                    public Drawable transform(Request request, Bitmap bitmap) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                        drawable.setCircular(true);
                        return drawable;
                    }

                    @Override
                    public String getKey(Request request) {
                        return null;
                    }

                    @Override
                    public boolean isCreateBitmap() {
                        return false;
                    }
                })
                .asDrawable()
                .into(ivHead);

        tvName.setText(gameData.name);
        // The role count is inserted into a localised template through FunStrUtil.format.
        String detailStr = FunStrUtil.format(FunResUtil.getString("fp_account_ui__game_role_count"), gameData.role_count);
        tvDetail.setText(detailStr);
        // The listener captures this bind's gameData, so a card reports the game it currently
        // shows.
        setOnClickListener(v -> roleClickListener.onGameClick(gameData));
        updateBack();
    }

    public void updateBack() {
        // A card whose appId equals the running app's build AppId gets the tick and the selected
        // state; every other card loses both.
        if (currentRole.appId.equals(ConfigManager.getInstance().getBuildInfo().AppId)) {
            ivSelect.setVisibility(View.VISIBLE);
            setSelected(true);
        } else {
            ivSelect.setVisibility(View.GONE);
            setSelected(false);
        }
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    public interface OnGameClickListener {
        void onGameClick(FPGame gameData);
    }
}
