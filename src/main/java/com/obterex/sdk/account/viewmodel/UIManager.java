/*
 * Opens the account screens. Each show method builds a fresh view model for the activity that
 * FunSdk reports at that moment, then posts the model's onCreate to the UI thread through
 * ThreadUtil.runOnUI. The model is constructed on the calling thread, and only onCreate is moved.
 * The class holds no state besides its shared instance, so calls are independent, and calling the
 * same method twice builds two models. showLoginView is the entry point: it reads the configured
 * default login type and picks the email or the phone screen.
 */
package com.obterex.sdk.account.viewmodel;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.viewmodel.login.FPEmailLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPGuestLoginErrorModel;
import com.obterex.sdk.account.viewmodel.login.FPHistoryLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPPhoneLoginModel;
import com.obterex.sdk.account.viewmodel.other.FPAccountBlockModel;
import com.obterex.sdk.account.viewmodel.other.FPActivationModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountManageModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountPrivacyModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindEmailModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindPhoneModel;
import com.obterex.sdk.account.viewmodel.user_center.FPUserCenterModel;

/**
 * UI管理器
 */
public class UIManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static UIManager uiManager;

    public static UIManager getInstance() {
        if (uiManager == null) {
            uiManager = new UIManager();
        }
        return uiManager;
    }

    public void showLoginView() {
        // Both handled paths pass true for displayStartFlg and 0 for registerType. Any other type,
        // null included, opens nothing and leaves only the log line.
        ConstantInternal.LoginType type = ConfigManager.getInstance().getDefaultLoginType();
        FunLog.e("showLoginView type = "+type);
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            showEmailLoginView(true, 0);
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            showPhoneLoginView(true, 0);
        }
    }

    /**
     * 邮件登录界面
     */
    public void showEmailLoginView(Boolean displayStartFlg, int registerType) {
        // The activity is fetched when this line runs, not cached, so the model binds to whichever
        // activity FunSdk reports at that moment.
        FPEmailLoginModel model = new FPEmailLoginModel(FunSdk.getActivity(), displayStartFlg, registerType);
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * 手机登录界面
     */
    public void showPhoneLoginView(Boolean displayStartFlg, int registerType) {
        FPPhoneLoginModel model = new FPPhoneLoginModel(FunSdk.getActivity(), displayStartFlg, registerType);
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * Guest错误提示
     */
    public void showGuestLoginErrorView() {
        FPGuestLoginErrorModel model = new FPGuestLoginErrorModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * 新手激活界面
     */
    @Deprecated
    public void showActivationView() {
        FPActivationModel model = new FPActivationModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }
    /**
     * 激活界面关闭
     */
    public void closeActivationView() {
        // Unlike the show methods, this builds a new model and calls closedView directly on the
        // calling thread, without going through runOnUI.
        FPActivationModel model = new FPActivationModel(FunSdk.getActivity());
        model.closedView();
    }
    /**
     * 打开登录历史记录
     */
    public void showHistoryLoginView() {
        FPHistoryLoginModel model = new FPHistoryLoginModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * 用户中心
     */
    public void showUserCenterView() {
        FPUserCenterModel model = new FPUserCenterModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }
    /**
     * 账号管理
     */
    public void showAccountManagerView() {
        FPAccountManageModel model = new FPAccountManageModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }
    /**
     * 隐私协议
     */
    public void showAccountPrivacyView() {
        FPAccountPrivacyModel model = new FPAccountPrivacyModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }
    /**
     * 绑定邮箱
     */
    public void showBindEmailView(int registerType) {
        // registerType is passed to the model unchanged, and this class gives it no meaning of its
        // own.
        FPBindEmailModel model = new FPBindEmailModel(FunSdk.getActivity(), registerType);
        ThreadUtil.runOnUI(model::onCreate);
    }
    /**
     * 绑定手机号码
     */
    public void showBindPhoneView(int registerType) {
        FPBindPhoneModel model = new FPBindPhoneModel(FunSdk.getActivity(), registerType);
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * 账号封停界面
     */
    public void showAccountBlockView(String message) {
        // The message is handed to the block model unchanged, for that screen to use.
        FPAccountBlockModel model = new FPAccountBlockModel(FunSdk.getActivity(), message);
        ThreadUtil.runOnUI(model::onCreate);
    }
}
