/*
 * Builds the user center screen in code and routes its taps to a listener supplied by the host.
 * The constructor calls init, which reads the current FPUser once, works out the id sent with
 * analytics events, and stacks these into one vertical LinearLayout: a toolbar, a guest tip
 * banner, a row with the app icon, the name and a switch-account button, then tappable rows built
 * by addViewLine. Guest or absent users change the banner, the name, one row label and what
 * start-new-game does. A signed-in user's start-new-game goes through a confirmation page from
 * secView before reaching the listener. The listener is set with setUserCenterView after
 * construction.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPPageConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.img_loader.ImgLoader;

public class UserCenterView extends FPCenterBaseView<UserCenterView> {
    /**
     * Vertical root that every section and row is appended to; addViewLine relies on it already
     * existing, so it must be created in init before the first row is added.
     */
    private LinearLayout mLinearLayout;
    /**
     * Stays "0" when no user is signed in, and that value is what the analytics calls receive.
     */
    private String fpUid = "0";
    private OnUserCenterListener mOnUserCenterListener;
    /**
     * Snapshot taken once in init; the click handlers read this field, not a fresh user from
     * AccountManager.
     */
    private FPUser user;
    /**
     * Set in the constructor before init runs, because init and addViewLine size every view
     * through it.
     */
    FunSizeAdapter funSizeAdapter;

    /**
     * Receives the screen's actions: the close and back handlers forward to the toolbar callbacks
     * this extends, and each method here matches one button or row.
     */
    public interface OnUserCenterListener extends OnToolbarExListener {
        public void refreshGuestInfo();

        public void switchAccount();

        public void startNewGame(String session_key);

        public void accountManager();

        public void accountDelete();

        public void accountPrivacy();
    }

    /**
     * The group id is fixed while the page id comes from the caller; the size adapter is fetched
     * first since init uses it immediately.
     */
    public UserCenterView(Context mContext, String PAGE_ID) {
        super(mContext);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = getSizeAdapter();
        init(mContext);
    }

    public void init(Context mContext) {
        // The same rect.right value pads both sides, so the content keeps equal insets on the left
        // and right.
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), info -> {
            if (info.hasNotch) {
                Rect rect = info.notchRects.get(0);
                setPadding(rect.right, 0, rect.right, 0);
            }
        });
        setBackgroundColor(Color.parseColor("#F4F4F4"));
        user = AccountManager.getInstance().getFpUser();
        // A null user is checked here, and the later steps treat a null user as a guest.
        if (user != null) {
            if (user.loginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            } else {
                fpUid = user.fpxUserData.accountId;
            }
        }
        // Sent before any views exist, with "0" as the id when there is no user.
        BIUtils.userCenterLoadComplete(String.valueOf(fpUid));
        UserCenterToolbarView user_center_toolbar_view = new UserCenterToolbarView(mContext, funSizeAdapter, FunResUtil.getString("fp_account_uc__user_center"));
        user_center_toolbar_view.setOnClosedListener(v -> {
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.onToolbarClosed();
            }
        });
        user_center_toolbar_view.setOnBackListener((v) -> {
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.onToolbarBacked();
            }
        });
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.addView(user_center_toolbar_view);
        mLinearLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
        // -1 is MATCH_PARENT, so the column fills this view in both directions.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(-1, -1);
        mLinearLayout.setLayoutParams(mParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayout);
        TextView tips_title = new TextView(getContext());
        RelativeLayout.LayoutParams tips_params = new RelativeLayout.LayoutParams(-1, (int) funSizeAdapter.realSizeF(80f));
        tips_title.setBackgroundColor(Color.parseColor("#FFFE6917"));
        tips_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26f));
        tips_title.setTextColor(Color.parseColor("#FFFFFFFF"));
        mLinearLayout.addView(tips_title, tips_params);
        tips_title.setGravity(Gravity.CENTER_VERTICAL);
        tips_title.setPaddingRelative((int) funSizeAdapter.realSizeF(36f), 0, 0, 0);
        // Lets links inside the guest tip text respond to taps.
        tips_title.setMovementMethod(LinkMovementMethod.getInstance());
        // GONE rather than INVISIBLE, so signed-in users see no empty gap above the user row.
        if (user == null || user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            tips_title.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
        } else {
            tips_title.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayoutUser = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mLayoutParamsUser = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(120f));
        relativeLayoutUser.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mLayoutParamsUser.topMargin = funSizeAdapter.realSize(10f);
        mLayoutParamsUser.bottomMargin = funSizeAdapter.realSize(10f);
        mLinearLayout.addView(relativeLayoutUser, mLayoutParamsUser);
        ImageView icon = new ImageView(getContext());
        // A generated id is needed so the name below can be placed with END_OF relative to this
        // icon.
        icon.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(80f), funSizeAdapter.realSize(80f));
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        icon_params.setMarginStart(funSizeAdapter.realSize(36f));
        relativeLayoutUser.addView(icon, icon_params);
        // The circular crop is used only when a bitmap can be obtained; otherwise the icon
        // drawable is shown uncropped.
        Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
        if (iconBitMap != null) {
            RoundedBitmapDrawable iconDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
            iconDrawable.setCircular(true);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setImageDrawable(AppUtils.getIcon(getContext()));
        }
        TextView mUserDisplayName = new TextView(mContext);
        mUserDisplayName.setId(FunResUtil.generateViewId());
        // A null user is labeled the same as a guest.
        if (user == null || user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            mUserDisplayName.setText(FunResUtil.getString("fp_account_uc__guest"));
        } else {
            mUserDisplayName.setText(user.userDisplayName);
        }
        mUserDisplayName.setTextColor(Color.parseColor("#FF14171A"));
        mUserDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        mUserDisplayName.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams TextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42f));
        // Uses the base class realSize, unlike the neighbouring sizes, which go through
        // funSizeAdapter.
        TextLayoutParams.setMarginStart(realSize(7f));
        TextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextLayoutParams.addRule(RelativeLayout.END_OF, icon.getId());
        relativeLayoutUser.addView(mUserDisplayName, TextLayoutParams);
        TextView mSwitchAccountTv = new TextView(mContext);
        RelativeLayout.LayoutParams switch_button_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(60f));
        switch_button_params.addRule(RelativeLayout.CENTER_VERTICAL);
        switch_button_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        switch_button_params.setMarginEnd(funSizeAdapter.realSize(18f));
        mSwitchAccountTv.setGravity(Gravity.CENTER);
        mSwitchAccountTv.setPaddingRelative(funSizeAdapter.realSize(18f), 0, funSizeAdapter.realSize(18f), 0);
        mSwitchAccountTv.setTextColor(Color.parseColor("#FFFE6917"));
        mSwitchAccountTv.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        mSwitchAccountTv.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__orange_btn"));
        mSwitchAccountTv.setOnClickListener(views -> {
            mOnUserCenterListener.switchAccount();
        });
        relativeLayoutUser.addView(mSwitchAccountTv, switch_button_params);
        //开始新游戏
        RelativeLayout relativeLayout = addViewLine(mContext, "android_asset://fp_res/fp__account_start_game.png", FunResUtil.getString("fp_account_ui__start_new_game"), view -> {
            if (user == null || user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                if (mOnUserCenterListener != null) {
                    mOnUserCenterListener.refreshGuestInfo();
                } else {
                    FunLog.e("mOnUserCenterListener is null");
                }
            } else {
                try {
                    // Builds a two-button confirmation page over a dimmed, semi-transparent
                    // background; a NullPointerException from this or from reading the session key
                    // is logged and the tap ends there.
                    FPPageConfig mUserKickedOutConfig = new FPPageConfig.Builder().setPageConetnt(FunResUtil.getString("fp_account_ui__new_game_can_switch")).setWholePageColor("#88000000").setBtnOnetext(FunResUtil.getString("fp_account_ui__social_bind_cancel")).setBtnTwotext(FunResUtil.getString("fp_account_ui__confirm")).build();
                    secView(new SecConfirmationView(mContext, mUserKickedOutConfig), user.fpxUserData.sessionKey);
                } catch (NullPointerException e) {
                    FunLog.w("FPUserCenterNewView is nullpoint=" + e);
                }
            }
        });
        // The row is always added to the layout; only its visibility follows the config flag, so
        // hiding it leaves no gap.
        if (ConfigManager.getInstance().getConfig().showStartNewGame) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        // Guests and the no-user case get the bind label instead, while the click still goes to
        // accountManager.
        String name = FunResUtil.getString("fp_account_uc__account_manage");
        if (user == null || user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            name = FunResUtil.getString("fp_account_uc__account_bind");
        }
        //账号管理
        addViewLine(mContext, "android_asset://fp_res/fp__account_manager.png", name, view -> {
            BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_manage");
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.accountManager();
            } else {
                FunLog.e("accountManager mUserCenterListener is null");
            }
        });
        //账号删除
        RelativeLayout accountDelete = addViewLine(mContext, "android_asset://fp_res/fp__account_delete.png", FunResUtil.getString("fp_account_uc__account_delete"), view -> {
            BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_cancel");
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.accountDelete();
            } else {
                FunLog.e("accountDelete mUserCenterListener is null");
            }
        });
        // As with start-new-game, the row exists either way and the config flag only controls
        // visibility.
        if (ConfigManager.getInstance().getConfig().showAccountDelete) {
            accountDelete.setVisibility(View.VISIBLE);
        } else {
            accountDelete.setVisibility(View.GONE);
        }
        //隐私管理
        addViewLine(mContext, "android_asset://fp_res/fp__account_privacy.png", FunResUtil.getString("fp_account_uc__account_privacy"), view -> {
            BIUtils.userCenterOnClick(String.valueOf(fpUid), "privacy_manage");
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.accountPrivacy();
            } else {
                FunLog.e("accountDelete mUserCenterListener is null");
            }
        });
    }

    /**
     * Appends one full-width tappable row to mLinearLayout at call time, so rows appear in call
     * order. Each row holds an icon loaded from iconPath, a bold title and an end arrow. The row
     * is returned so callers can change its visibility later. The one-unit top margin lets the
     * column's gray background show as a thin gap between rows.
     */
    private RelativeLayout addViewLine(Context mContext, String iconPath, String title, View.OnClickListener click) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(100f));
        relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mLayoutParams.setMargins(0, funSizeAdapter.realSize(1f), 0, 0);
        mLinearLayout.addView(relativeLayout, mLayoutParams);
        ImageView icon = new ImageView(mContext);
        icon.setId(FunResUtil.generateViewId());
        // Row icons are 54 scaled units, smaller than the 80-unit avatar in the user row.
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54f), funSizeAdapter.realSize(54f));
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        icon_params.setMarginStart(funSizeAdapter.realSize(36f));
        ImgLoader.load(iconPath).into(icon);
        relativeLayout.addView(icon, icon_params);

        TextView mTitle = new TextView(mContext);
        mTitle.setId(FunResUtil.generateViewId());
        mTitle.setText(title);
        mTitle.setTextColor(Color.parseColor("#FF14171A"));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42f));
        textLayoutParams.setMarginStart(realSize(7f));
        // The second setMarginStart replaces the value set just above, so the title sits 18 scaled
        // units after the icon.
        textLayoutParams.setMarginStart(funSizeAdapter.realSize(18f));
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Needs the icon's generated id; without it END_OF would have no target and the title
        // would overlap the icon.
        textLayoutParams.addRule(RelativeLayout.END_OF, icon.getId());
        relativeLayout.addView(mTitle, textLayoutParams);
        ImageView arrow = new ImageView(mContext);
        arrow.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams mLayoutParamsArrow = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25f), funSizeAdapter.realSize(25f));
        mLayoutParamsArrow.setMarginEnd(realSize(36));
        mLayoutParamsArrow.bottomMargin = realSize(21f);
        mLayoutParamsArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayoutParamsArrow.addRule(RelativeLayout.ALIGN_PARENT_END);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").asDrawable()
                .autoMirrored()
                .into(arrow);
        relativeLayout.addView(arrow, mLayoutParamsArrow);
        // Added after the other children, so the one-unit divider spans the full width along the
        // row's bottom edge.
        addLine(relativeLayout);
        // The listener is attached to the whole row, so tapping the icon, title or arrow triggers
        // it too.
        relativeLayout.setOnClickListener(click);
        return relativeLayout;
    }

    /**
     * Draws a one-unit light gray divider aligned to the bottom of the given row.
     */
    private void addLine(RelativeLayout relativeLayout) {
        View imageView = new View(getContext());
        imageView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams imageView_params = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(1f));
        imageView_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(imageView, imageView_params);
    }


    /**
     * Attaches the callbacks before showing the page, so a tap on either button always finds a
     * listener. Cancel closes only this page. Next passes sessionKey to startNewGame and does not
     * close the page here. If the screen's listener is still null, Next only logs an error.
     */
    public void secView(SecConfirmationView secConfirmationView, String sessionKey) {
        secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
            @Override
            public void onCancel() {
                secConfirmationView.closeCurrentView();
            }

            @Override
            public void onNext() {
                if (mOnUserCenterListener != null) {
                    mOnUserCenterListener.startNewGame(sessionKey);
                } else {
                    FunLog.e("secView mUserCenterListener is null");
                }
            }
        });
        FunViewManager.showView(secConfirmationView);

    }

    /**
     * Left empty: this screen builds its views in init, which the constructor calls.
     */
    @Override
    public void initView(Context mContext) {

    }

    /**
     * Called after construction; until then the account rows log an error on tap and the toolbar
     * close and back handlers do nothing.
     */
    public void setUserCenterView(OnUserCenterListener onUserCenterListener) {
        mOnUserCenterListener = onUserCenterListener;
    }
}
