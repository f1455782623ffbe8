/*
 * Draws one role card: a round avatar, the role name, the last login time at the end of the name
 * row, level and server on the bottom line, and a tick in the top-start corner for the selected
 * role. An empty slot shows a card-wide placeholder text instead. setData chooses between the two
 * states by fpid. An fpid of 0 clears every field and shows the placeholder. Any other value fills
 * the fields and calls updateBack, which shows the tick when fpid equals the given roleID. Sizes
 * are design units scaled by a FunSizeAdapter for the shared Constant design size.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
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
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class RoleItemView extends RelativeLayout {
    private FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvLoginTime;
    private TextView tvDetail;
    private ImageView ivSelect;

    private OnRoleClickListener roleClickListener;
    private FPGameRole currentRole;
    private TextView tvEmpty;

    public RoleItemView(Context context, final OnRoleClickListener roleClickListener) {
        super(context);
        this.roleClickListener = roleClickListener;

        // The card is 121 units tall, with 24 units of side margin and 12 units above and below.
        LayoutParams selfLP = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        selfLP.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(selfLP);

        initView(context);
    }

    private void initView(Context context) {
        int detailSize = realSize(20);
        int nameHeight = realSize(30);

        {
            ivSelect = new ImageView(context);
            // The tick is an 18x18 image pinned to the top-start corner, 7 units in from both
            // edges.
            LayoutParams lp = new LayoutParams(realSize(18), realSize(18));
            // Start-relative rules and margins exist from API 17 (JELLY_BEAN_MR1). Older versions
            // use the left-based equivalents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.addRule(ALIGN_PARENT_START);
                lp.setMarginStart(realSize(7));
            } else {
                lp.addRule(ALIGN_PARENT_LEFT);
                lp.leftMargin = realSize(7);
            }
            lp.addRule(ALIGN_PARENT_TOP);
            lp.topMargin = realSize(7);
            addView(ivSelect, lp);
            ivSelect.setVisibility(View.GONE);
            ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png")
                    .into(ivSelect);
        }
        {
            ivHead = new ImageView(context);
            ivHead.setId(FunResUtil.generateViewId());
            // The 80x80 avatar is vertically centred 20 units from the start edge, and its
            // generated id anchors the name to its end.
            LayoutParams lp = new LayoutParams(realSize(80), realSize(80));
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
            // The name band is 30 units tall and starts 27 units from the top of the card.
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
            tvLoginTime = new TextView(context);
            tvLoginTime.setId(FunResUtil.generateViewId());
            tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
            tvLoginTime.setTextColor(Color.parseColor("#666666"));
            tvLoginTime.setGravity(CENTER_VERTICAL);
            // The login time shares the name's 30-unit height and is top-aligned with it, so both
            // texts sit on one band. The time is placed at the end edge, 17 units in.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, nameHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.addRule(ALIGN_PARENT_END);
                lp.setMarginEnd(realSize(17));
            } else {
                lp.addRule(ALIGN_PARENT_RIGHT);
                lp.rightMargin = realSize(17);
            }
            lp.addRule(ALIGN_TOP, tvName.getId());
            addView(tvLoginTime, lp);
        }

        {
            tvDetail = new TextView(context);
            tvDetail.setId(FunResUtil.generateViewId());
            tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
            tvDetail.setTextColor(Color.parseColor("#999999"));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The detail line starts where the name starts and sits 27 units above the bottom
            // edge.
            lp.addRule(ALIGN_START, tvName.getId());
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = realSize(27);
            addView(tvDetail, lp);
        }
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));

        //空数据
        {
            // The placeholder fills the card except for a 12-unit inset on each side. Because it
            // is added last, it draws above the other children. It stays GONE until an empty slot
            // is bound.
            tvEmpty = new TextView(context);
            tvEmpty.setGravity(Gravity.CENTER);
            tvEmpty.setText(FunResUtil.getString("fp_account_ui__role_empty"));
            tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            tvEmpty.setTextColor(Color.parseColor("#FF111111"));
            tvEmpty.setVisibility(GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int semp = realSize(12);
            lp.setMargins(semp, semp, semp, semp);
            addView(tvEmpty, lp);
        }
    }

    public void setData(final FPGameRole gameData, long roleID) {
        currentRole = gameData;
        // The fields are blanked so that text from a role bound earlier to this card does not stay
        // visible around the placeholder. The early return skips the click listener and the tick.
        if (gameData.fpid == 0) {
            tvEmpty.setVisibility(VISIBLE);
            tvName.setText("");
            tvName.setText("");
            tvLoginTime.setText("");
            tvDetail.setText("");
            ivHead.setImageDrawable(null);
            ivSelect.setVisibility(View.GONE);
            setSelected(false);
            return;
        }
        // A real role hides the placeholder before its fields are filled.
        tvEmpty.setVisibility(GONE);
        // The avatar bitmap is wrapped in a circular RoundedBitmapDrawable built with resources
        // from the activity that FunSdk holds.
        ImgLoader.load(gameData.avatar)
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
        tvName.setText(gameData.role_name);
        // lastlogin is treated as seconds and turned into a date string by getTime before it is
        // put into the localised template.
        tvLoginTime.setText(FunStrUtil.format(FunResUtil.getString("fp_role_management__login_time"), getTime(gameData.lastlogin)));

        // Level and server come from two separate templates and are joined with four spaces on one
        // line.
        String detailStr = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"), gameData.level) + "    "
                + FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), gameData.server_name);
        tvDetail.setText(detailStr);
        // The listener captures this bind's role, so a tap reports the role the card currently
        // shows.
        setOnClickListener(v -> roleClickListener.onRoleClick(gameData));
        updateBack(roleID);
    }

    public void updateBack(long roleID) {
        // For example, with roleID 1001 only the card whose fpid is 1001 shows the tick and the
        // selected state; all other cards clear both.
        if (currentRole.fpid == roleID) {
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


    /**
     * The value is multiplied by 1000 because DateFormat.format takes milliseconds; e.g. 90
     * seconds becomes 90000 ms. The result shows month, day and 24-hour time with no year, in the
     * device's default time zone.
     */
    private static String getTime(long time) {
        return DateFormat.format("MM-dd HH:mm:ss", time * 1000).toString();
    }

    public interface OnRoleClickListener {
        void onRoleClick(FPGameRole fpGameRole);
    }
}
