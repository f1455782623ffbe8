/*
 * Builds the user-center account-management page: a grey vertical container holding a toolbar and
 * a white panel with a RecyclerView that lists one row per login type the config allows binding.
 * The constructor registers a bind-success listener before init, so the rows are rebuilt after
 * each successful bind, and onDetached unregisters it. A row tap is routed by login type to the
 * listener given through setAccountManagerView: email, phone, or a social type that SocialFactory
 * supports. With no listener set, the tap is only logged as a warning. The toolbar's close clears
 * every view in the "fp-user-center" group, while back closes only this page.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerView extends FPCenterBaseView<AccountManagerView> {

    private LinearLayout mLinearLayout;

    private AccountAdapter accountAdapter;

    private RecyclerView rvAccount;

    private FPUser user;

    private OnAccountManageListener mOnAccountManageListener;

    private List<AccountData> accountList = new ArrayList<>();

    FunSizeAdapter funSizeAdapter;

    public AccountManagerView(Context context, String PAGE_ID) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // The size adapter must be stored before init runs, because init builds the toolbar with
        // it.
        funSizeAdapter = getSizeAdapter();
        registerEventHandler();
        init(context);
    }

    private void init(Context context) {
        // Cached once and used only for the uid in click tracking; refreshBindInfo reads the
        // current user from AccountManager on every call instead.
        user = AccountManager.getInstance().getFpUser();
        // When a notch is reported, both left and right padding are set to the right edge of the
        // first notch rect; for example, a rect ending at x=120 gives 120 px on each side. Without
        // a notch, no padding is set.
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), notchScreen -> {
            if (notchScreen.hasNotch) {
                Rect rect = notchScreen.notchRects.get(0);
                setPadding(rect.right, 0, rect.right, 0);
            }
        });
        UserCenterToolbarView mFPTitleView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_account_uc__account_manage"));
        mFPTitleView.setOnClosedListener(v -> FunViewManager.closeAllView("fp-user-center"));
        mFPTitleView.setOnBackListener(v -> closeCurrentView());

        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        // The container is attached first and the toolbar is added as its first child, so the
        // toolbar sits above the account panel.
        addView(mLinearLayout);
        mLinearLayout.addView(mFPTitleView);
        addAccountManageView();

    }

    private void addAccountManageView() {
        LinearLayout mllView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams mlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mllView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

        mllView.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.addView(mllView, mlParams);

        RelativeLayout.LayoutParams params;

        rvAccount = new RecyclerView(getContext());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Email and phone are checked before SocialFactory.support, so they always open their own
        // screens. Other types are forwarded only if supported, and unsupported types are ignored
        // without a log. Click tracking is sent only for email and phone, after the listener call.
        // The listener is read at tap time, so it may be set after construction.
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), data -> {
            if (mOnAccountManageListener != null) {
                if (data.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
                    mOnAccountManageListener.openEmail();
                    BIUtils.clickUserCenter("email", String.valueOf(user.fpUid));
                } else if (data.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
                    mOnAccountManageListener.openPhone();
                    BIUtils.clickUserCenter("phone_number", String.valueOf(user.fpUid));
                } else if (SocialFactory.support(data.loginType)) {
                    mOnAccountManageListener.onClickSocial(data.loginType);
                }
            } else {
                FunLog.w("AccountManagerView", "onClickSocial mOnAccountManageListener is null " + data.loginType);
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mllView.addView(rvAccount, params);
        // Must run after accountAdapter is assigned, because refreshBindInfo pushes the list into
        // it.
        refreshBindInfo();
    }

    /**
     * Refreshes the rows on a bind success while the page is open; onDetached removes it.
     */
    private FunEventHandler.FunEventListener mBindListener;

    private void registerEventHandler() {
        // Only the "EVENT_BIND_ACTION_SUCCESS" tag triggers a refresh; every other event is
        // ignored.
        mBindListener = event -> {
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        };
        EventHandler.register(mBindListener);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        EventHandler.unregister(mBindListener);
    }

    /**
     * Rebuilds the rows in config order, with one AccountData per bindable type; types without
     * bind info get an empty display name. For example, config [email, phone] with only email
     * bound yields two rows, with phone showing "". The same list instance is cleared, refilled
     * and handed to the adapter each time.
     */
    private void refreshBindInfo() {
        List<ConstantInternal.LoginType> bindSupportType = ConfigManager.getInstance().getConfig().bindSupportTypeList;
        accountList.clear();
        for (ConstantInternal.LoginType type : bindSupportType) {
            final FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(type);
            AccountData accountData = new AccountData(type, bindInfo != null ? bindInfo.displayName : "");
            accountList.add(accountData);
        }
        accountAdapter.updateList(accountList);
    }

    @Override
    public void initView(Context context) {

    }

    public void setAccountManagerView(OnAccountManageListener listener) {
        mOnAccountManageListener = listener;
    }

    public interface OnAccountManageListener extends OnToolbarExListener {
        void openEmail();

        void openPhone();

        void onClickSocial(ConstantInternal.LoginType loginType);
    }

}
