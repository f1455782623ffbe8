/*
 * Builds a login-history card with a toolbar, a bordered scrolling box holding one account row, an
 * enter-game button and an other-login link, plus a drop-down popup that lists every saved
 * account. createCell builds each row and reads the shared imageClosPath field to pick the row's
 * right-hand icon. That icon path also becomes the icon's tag, so it decides what a tap does: open
 * the popup, close it, or ask to delete the account. Callers set imageClosPath just before calling
 * createCell and reset it afterwards, so the order of those assignments matters. The chosen row is
 * kept in mLoginHistory and passed to the listener on enter, while deletions shrink histories and
 * rebuild the card.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class HistoryLoginView extends FPLoginBaseView<HistoryLoginView> {

    /**
     * Holds the same list object the caller passed in, not a copy, so entries removed by
     * deleteAccount are also gone from the caller's list.
     */
    private List<LoginHistory> histories;

    private ToolbarViewNew toolBar;
    private OnHistoryListener mHistoryListener;
    private LinearLayout llCell;
    /**
     * Acts as a hidden argument to createCell and holds one of three asset paths. The close icon
     * means delete, the down arrow opens the popup and the up arrow closes it. Each row copies the
     * value into its icon's tag when it is built, so later changes to the field leave built rows
     * alone.
     */
    private String imageClosPath = "android_asset://fp_res/fp__close.png";
    private ImageView mImageView;
    /**
     * Holds the account picked by tapping a row. Null means the enter button falls back to the
     * first history entry.
     */
    private LoginHistory mLoginHistory;

    /**
     * The fixed group id and PAGE_ID are set before init builds the layout.
     */
    public HistoryLoginView(Context context, List<LoginHistory> histories, String PAGE_ID) {
        super(context);

        this.histories = histories;
        setGroupAndViewId("fp-user-center", PAGE_ID);
        init(context);
    }

    /**
     * Left empty because the constructor builds the layout through init, after histories has been
     * stored.
     */
    @Override
    public void initView(Context context) {

    }

    public void init(Context context) {
        // Root container, 640 wide with a height that follows its content. The children below are
        // placed relative to each other by generated ids.
        RelativeLayout wrapRl = createView(640, ViewGroup.LayoutParams.WRAP_CONTENT);

        toolBar = new ToolbarViewNew(context, funSizeAdapter, false);
        // Generated ids let the BELOW rules further down refer to this view and its siblings.
        toolBar.setId(FunResUtil.generateViewId());
        toolBar.setOnClosedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHistoryListener != null) {
                    mHistoryListener.onToolbarClosed();
                }
            }
        });
        wrapRl.addView(toolBar);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(funSizeAdapter.realSize(40f), 0, funSizeAdapter.realSize(40f), funSizeAdapter.realSize(25f));
        layoutParams.addRule(RelativeLayout.BELOW, toolBar.getId());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20f));
        drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        scrollView.setBackground(drawable);

        llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCell.setLayoutParams(llParams);

        scrollView.addView(llCell);
        wrapRl.addView(scrollView, layoutParams);

        // With one account there is nothing to switch to, so the card row gets the delete icon.
        // With two or more accounts it gets the down arrow that opens the popup.
        if (histories.size() == 1) {
            imageClosPath = "android_asset://fp_res/fp__close.png";
        } else {
            imageClosPath = "android_asset://fp_res/fp__down_new.png";
        }
        // Requires a non-empty list, because get(0) on an empty list throws here.
        View view = createCell(histories.get(0), false);
        llCell.addView(view);


        // enter button
        ButtonView button = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        button.setId(FunResUtil.generateViewId());

        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        l1.addRule(RelativeLayout.BELOW, scrollView.getId());
        l1.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(15f), funSizeAdapter.realSize(60f), 0);
        wrapRl.addView(button, l1);
        // Returns early when no listener is set or every entry has been deleted. If no row was
        // tapped, entry 0 is chosen and kept in mLoginHistory.
        button.setOnClickListener(v -> {
            if (mHistoryListener == null || histories.isEmpty()) return;
            if(mLoginHistory == null){
                mLoginHistory = histories.get(0);
            }
            mHistoryListener.onSelectLogin(mLoginHistory);
        });

        // other login
        TextView otherLogin = new TextView(getContext());
        otherLogin.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        otherLogin.setGravity(Gravity.CENTER);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30f));
        otherLogin.setTextColor(Color.parseColor("#FFFE6918"));
        l2.setMargins(funSizeAdapter.realSize(184f), funSizeAdapter.realSize(28f), 0, funSizeAdapter.realSize(27f));
        l2.addRule(RelativeLayout.BELOW, button.getId());
        l2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        otherLogin.getPaint().setAntiAlias(true);
        wrapRl.addView(otherLogin, l2);

        // Closes any open popup before the listener is told to switch to another login method.
        otherLogin.setOnClickListener(v -> {
            dismissPW();
            if (mHistoryListener != null) {
                mHistoryListener.onNewAccount();
            }
        });
    }


    /**
     * Builds one account row, 125 units high. With isPopuW true the outer border is swapped for a
     * bottom divider line; this is used for popup rows and for the card row after a selection. The
     * right-hand icon and its tap action come from imageClosPath as it stands at call time.
     */
    private View createCell(LoginHistory itemData, boolean isPopuW) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20f));
        RelativeLayout rl = new RelativeLayout(getContext());
        if (!isPopuW) {
            drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        } else {
            View line = new View(getContext());
            line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            l1.setMargins(funSizeAdapter.realSize(20f), 0, funSizeAdapter.realSize(20f), 0);
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.addView(line, l1);
        }

        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(125));
        layoutParams.setMargins(funSizeAdapter.realSize(1), funSizeAdapter.realSize(1), funSizeAdapter.realSize(1), funSizeAdapter.realSize(1));
        rl.setLayoutParams(layoutParams);
        rl.setBackground(drawable);

        ImageView ivHead = new ImageView(getContext());
        ivHead.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams ivHeadLayout = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(62), funSizeAdapter.realSize(62));
        ivHeadLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        ivHeadLayout.setMarginStart(funSizeAdapter.realSize(38));
        ImgLoader.load(itemData.type.icon).into(ivHead);
        rl.addView(ivHead, ivHeadLayout);

        TextView tvUserName = new TextView(getContext());
        tvUserName.setId(FunResUtil.generateViewId());
        tvUserName.setTextColor(Color.parseColor("#FF001111"));
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        tvUserName.setText(itemData.name);

        tvUserName.setEllipsize(TextUtils.TruncateAt.END);
        tvUserName.setSingleLine(true);
        // The name is fixed at 300 wide on a single line, so long names are cut with a trailing
        // ellipsis.
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        l1.addRule(RelativeLayout.END_OF, ivHead.getId());
        l1.setMarginStart(funSizeAdapter.realSize(25));
        l1.topMargin = funSizeAdapter.realSize(15);
        rl.addView(tvUserName, l1);

        // 左边的icon
        ImageView ivType = new ImageView(getContext());
        RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(22), funSizeAdapter.realSize(20));
        ivType.setId(FunResUtil.generateViewId());
        l3.topMargin = funSizeAdapter.realSize(20);
        // The type icon sits under the name and lines up with its start edge. The time text below
        // is placed after this icon.
        l3.addRule(RelativeLayout.BELOW, tvUserName.getId());
        l3.addRule(RelativeLayout.ALIGN_START, tvUserName.getId());
        rl.addView(ivType, l3);
        ImgLoader.load("android_asset://fp_res/fp__history_icon.png").asDrawable().into(ivType);


        // 登录时间
        TextView tvLoginType = new TextView(getContext());
        tvLoginType.setTextColor(Color.parseColor("#FF999999"));
        tvLoginType.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        tvLoginType.setText(itemData.formatTime());
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l2.addRule(RelativeLayout.BELOW, tvUserName.getId());
        l2.addRule(RelativeLayout.END_OF, ivType.getId());
        l2.topMargin = funSizeAdapter.realSize(12);
        l2.setMarginStart(funSizeAdapter.realSize(10));
        rl.addView(tvLoginType, l2);

        // 右边关闭按钮
        RelativeLayout rlClose = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams ivCloseLayout = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(51), funSizeAdapter.realSize(51));
        ivCloseLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivCloseLayout.setMarginEnd(funSizeAdapter.realSize(50));

        ImageView ivCloseIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams ivCloseIconLayout = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        rlClose.addView(ivCloseIcon, ivCloseIconLayout);

        ImgLoader.load(imageClosPath).into(ivCloseIcon);
        if(imageClosPath.equals("android_asset://fp_res/fp__down_new.png")){
            mImageView = ivCloseIcon;
        }

        // The tag freezes the path for this row. The click handler compares against the tag, not
        // against the field, which later calls overwrite.
        rlClose.setTag(imageClosPath);

        rl.addView(rlClose, ivCloseLayout);
        // Three cases by tag: the down arrow opens the popup, the up arrow closes it, and any
        // other tag (the close icon) asks for confirmation before deleting.
        rlClose.setOnClickListener(v -> ThreadUtil.runOnUI(() -> {
            String tag = (String) v.getTag();
            if (tag.equals("android_asset://fp_res/fp__down_new.png")) { //展开历史账号列表
                showCscPop();
                return;
            }
            if (tag.equals("android_asset://fp_res/fp__up_new.png")) {//关闭管理的历史页面
                dismissPW();
                return;
            }
            SecConfirmationView scView = new SecConfirmationView(FunSdk.getActivity());
            scView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                @Override
                public void onNext() {
                    dismissPW();
                    if (mHistoryListener != null) {
                        mHistoryListener.deleteAccount(itemData.fpUid);
                    }
                    deleteAccount(rl, itemData);
                }

                @Override
                public void onCancel() {

                }
            });
            // Any open popup is closed before the confirmation view is shown.
            dismissPW();
            FunViewManager.showView(scView);
        }));

        // With more than one account, a tap makes this row the selection. The popup closes and the
        // card's llCell field is refilled with this entry under a down arrow. Rows built inside
        // the popup also write to the field, not to the popup's own list, so a tap there changes
        // the card.
        rl.setOnClickListener(v -> {
            // Ignores taps that come too quickly after the previous one.
            if (FPClickUtils.isFastClick()) return;
            dismissPW();
            // With a single account the card row has nothing to switch to, so only the popup is
            // closed.
            if (histories.size() == 1) { //只有一条数据
                return;
            }
            mLoginHistory = itemData;
            llCell.removeAllViews();
            // Set just before the call and reset just after, so only the new card row gets the
            // down arrow and later rows default to the close icon.
            imageClosPath = "android_asset://fp_res/fp__down_new.png";
            View view = createCell(itemData, true);
            llCell.addView(view);
            imageClosPath = "android_asset://fp_res/fp__close.png";

        });

        rl.setTag(itemData.fpUid);

        // Pressed rows shrink to 95% over 200 ms and spring back on release.
        addClickScale(rl, 0.95f, 200);

        return rl;
    }

    /**
     * Removes the entry and clears the selection, so enter falls back to the first remaining
     * entry, then rebuilds the card. If one entry is left, the card shows it with whatever
     * imageClosPath holds, which is normally the close icon. If more are left, the popup reopens
     * with the shorter list and the card shows entry 0 under a down arrow. Any exception is caught
     * and printed, leaving the card as far as it got.
     */
    private void deleteAccount(View rl, LoginHistory itemData) {
        try {
            histories.remove(itemData);
            mLoginHistory = null;
            llCell.removeAllViews();
            if (histories.size() == 1) {
                View view = createCell(histories.get(0), true);
                llCell.addView(view);
            } else {
                // Runs before the path is set to the down arrow. getLoginListView sets the path
                // itself and leaves it at the close icon.
                showCscPop();
                imageClosPath = "android_asset://fp_res/fp__down_new.png";
                View view = createCell(histories.get(0), true);
                llCell.addView(view);
                imageClosPath = "android_asset://fp_res/fp__close.png";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the popup currently shown, or null. dismissPW sets it back to null, so calling
     * dismissPW again does nothing.
     */
    PopupWindow popupWindow;

    private void dismissPW() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    /**
     * Shows a focusable popup, 560 by 450, under the toolbar. It is shifted 40 units right to
     * match the card's 40-unit left margin set in init.
     */
    private void showCscPop() {
        View view = getLoginListView();
        popupWindow = new PopupWindow(view, funSizeAdapter.realSize(560), funSizeAdapter.realSize(450));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(toolBar, funSizeAdapter.realSize(40f), 0);
    }

    /**
     * Builds the popup content: a 350-high scroll list, a divider, and a second other-login link.
     * The list starts with a header row for entry 0 with an up arrow, then one close-icon row for
     * every entry, entry 0 included. For example, three histories give four rows: header 0, then
     * rows 0, 1 and 2.
     */
    private View getLoginListView() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(350f));
        // The 1-unit side and bottom margins keep the scroll view from covering the 1-unit stroke
        // of the rounded background.
        layoutParams.setMargins(funSizeAdapter.realSize(1f), 0, funSizeAdapter.realSize(1f), funSizeAdapter.realSize(1f)); //边框 1
        ll.addView(scrollView, layoutParams);


        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20f));
        drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        ll.setBackground(drawable);

        // This local llCell shadows the field. Rows are added here, but a row tap handled in
        // createCell refills the field's list on the card.
        LinearLayout llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(llCell);
        // The header row's icon carries the up-arrow tag, so tapping it closes the popup.
        imageClosPath = "android_asset://fp_res/fp__up_new.png";
        View view = createCell(histories.get(0), true);
        llCell.addView(view);

        for (int i = 0; i < histories.size(); i++) {
            // Reset on every turn of the loop, so each row gets the delete icon and the field ends
            // at the close icon.
            imageClosPath = "android_asset://fp_res/fp__close.png";
            FunLog.e("历史记录"+histories.get(i).type);
            FunLog.e("历史记录"+histories.get(i).name);
            FunLog.e("历史记录"+histories.get(i).fpUid);
            View view1 = createCell(histories.get(i), true);
            llCell.addView(view1);
        }
        View view2 = new View(getContext());
        view2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
        ll.addView(view2, l2);

        TextView otherLogin = new TextView(getContext());
        otherLogin.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        otherLogin.setGravity(Gravity.CENTER);
        otherLogin.setPadding(0, funSizeAdapter.realSize(15f), 0, 0);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30f));
        otherLogin.setTextColor(Color.parseColor("#FFFE6918"));
        otherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        otherLogin.getPaint().setAntiAlias(true);
        ll.addView(otherLogin, l1);
        otherLogin.setOnClickListener(v -> {
            dismissPW();
            if (mHistoryListener != null) {
                mHistoryListener.onNewAccount();
            }
        });

        return ll;
    }


    /**
     * Shrinks the view to scaleInit on press and restores scale 1 on release or cancel, each over
     * duration ms. Returning false leaves the event unconsumed, so the view's click listener still
     * fires. Setting this replaces any earlier touch listener on the view.
     */
    private void addClickScale(final View view, float scaleInit, long duration) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按下
                    view.animate().scaleX(scaleInit).scaleY(scaleInit).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //放开
                    view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }

    /**
     * onToolbarClosed, which the toolbar's close click calls, is inherited from OnToolbarListener.
     */
    public interface OnHistoryListener extends OnToolbarListener {

        void onSelectLogin(LoginHistory history); //选中之后执行登录

        void onNewAccount(); //其他登录方式

        /**
         * Receives the entry's fpUid before the view removes that entry from its own list.
         */
        void deleteAccount(long userId); //删除历史登录帐号
    }

    /**
     * Can be set after construction. Every call site checks for null, so events that happen before
     * this is set are dropped.
     */
    public void setHistoryListener(OnHistoryListener historyListener) {
        this.mHistoryListener = historyListener;
    }

}
