/*
 * Builds the user-center privacy page: a toolbar followed by two tappable rows, one for the
 * privacy policy and one for the user agreement. Each row has an icon, a bold title, an arrow and
 * a bottom divider. Toolbar close, toolbar back and both row taps are all forwarded to the
 * listener given through setAccountPrivacyView, and each does nothing while no listener is set.
 * Rows are stacked in the order addRlView is called.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountPrivacyView extends FPCenterBaseView<AccountPrivacyView> {

    private LinearLayout linearLayout;

    private OnAccountPrivacyListener mOnAccountPrivacyListener;
    private FPUser user;
    private String fpUid = "0";
    FunSizeAdapter funSizeAdapter;

    public AccountPrivacyView(Context context, String PAGE_ID) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = getSizeAdapter();
        init(context);
    }

    private void init(Context context) {
        // A reported notch sets both side paddings to the right edge of the first notch rect;
        // without a notch, no padding is set.
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), notchScreen -> {
            if (notchScreen.hasNotch) {
                Rect rect = notchScreen.notchRects.get(0);
                setPadding(rect.right, 0, rect.right, 0);
            }
        });
        UserCenterToolbarView mFPTitleView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_privacy_policy__privacy_policy"));
        // Unlike the account page, close and back are not handled here; both are passed on to the
        // listener through OnToolbarExListener callbacks.
        mFPTitleView.setOnClosedListener(v -> {
            if (mOnAccountPrivacyListener != null) {
                mOnAccountPrivacyListener.onToolbarClosed();
            }
        });
        mFPTitleView.setOnBackListener(v -> {
            if (mOnAccountPrivacyListener != null) {
                mOnAccountPrivacyListener.onToolbarBacked();
            }
        });

        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        linearLayout.addView(mFPTitleView);
        // The toolbar is added before any row, so it stays at the top and each addRlView call
        // appends beneath it.
        addView(linearLayout);

        // linearLayout must already exist here, because addRlView appends each row to it.
        addRlView(context,
                "android_asset://fp_res/fp__account_privacy_policy.png", FunResUtil.getString("fp_account_ui__setting_privacy"),
                v -> {
                    if (mOnAccountPrivacyListener != null) {
                        mOnAccountPrivacyListener.openPrivacyAgreement();
                    }
                });

        addRlView(context,
                "android_asset://fp_res/fp__account_agreement.png", FunResUtil.getString("fp_account_ui__setting_user_agree"),
                v -> {
                    if (mOnAccountPrivacyListener != null) {
                        mOnAccountPrivacyListener.openUserAgreement();
                    }
                });
    }

    /**
     * Creates one white row that is realSize(100) tall, appends it to linearLayout and returns it.
     * The click listener goes on the whole row, so a tap anywhere on it fires the action.
     */
    private RelativeLayout addRlView(Context context, String imageRL, String title, View.OnClickListener onClickListener) {
        RelativeLayout mRlBottom = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mRlBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        mRlBottom.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.addView(mRlBottom, mRlBottomParams);

        RelativeLayout.LayoutParams params;

        ImageView imageView = new ImageView(getContext());
        // Generated ids let the title's END_OF rule refer to this icon inside the RelativeLayout.
        imageView.setId(FunResUtil.generateViewId());
        params = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54), funSizeAdapter.realSize(54));
        params.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.setMarginStart(funSizeAdapter.realSize(36));
        ImgLoader.load(imageRL).into(imageView);
        mRlBottom.addView(imageView,params);

        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#FF14171A"));
        // COMPLEX_UNIT_PX applies the value from realSizeF as raw pixels, so it is not scaled
        // again by screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42));
        params.setMarginStart(realSize(7));
        params.setMarginStart(funSizeAdapter.realSize(18));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the title just after the icon on the start-to-end axis, vertically centred in the
        // row.
        params.addRule(RelativeLayout.END_OF, imageView.getId());
        mRlBottom.addView(textView, params);

        ImageView imageView2 = new ImageView(getContext());
        imageView2.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25), funSizeAdapter.realSize(25));
        arrowParams.setMarginEnd(realSize(36));
        arrowParams.bottomMargin = realSize(21);
        //添加在父布局的那个位置
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pins the arrow to the row's end edge, inset by its end margin and centred vertically.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").into(imageView2);

        View view = new View(context);
        view.setBackgroundColor( Color.parseColor("#FFE1E1E1"));
        // The divider is one scaled unit tall and aligned to the row's bottom, separating stacked
        // rows.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRlBottom.addView(view,params);

        mRlBottom.addView(imageView2, arrowParams);
        mRlBottom.setOnClickListener(onClickListener);
        return mRlBottom;
    }


    @Override
    public void initView(Context context) {

    }

    public void setAccountPrivacyView(OnAccountPrivacyListener listener) {
        mOnAccountPrivacyListener = listener;
    }

    public interface OnAccountPrivacyListener extends OnToolbarExListener{
        void openPrivacyAgreement();

        void openUserAgreement();

    }

}
