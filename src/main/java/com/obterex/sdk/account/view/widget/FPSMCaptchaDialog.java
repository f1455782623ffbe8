/*
 * Registers an empty FunViewGroup under the user-center group with its own page id. showView
 * builds it on the UI thread against FunSdk.getActivity() and shows it through FunViewManager, and
 * dismiss closes it through closeCurrentView. initView adds no child views, only layout params.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.view.Constant;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public class FPSMCaptchaDialog extends FunViewGroup<FPSMCaptchaDialog> {

    private static final String PAGE_ID = "fp-sm-captcha-dialog";

    FunSizeAdapter funSizeAdapter;

    public FPSMCaptchaDialog(@NonNull Context context) {
        super(context);
        this.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPSMCaptchaDialog(FunSdk.getActivity())));
    }

    private void initView() {
        // MATCH_PARENT in both directions asks the view to fill whatever parent it is shown in.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        closeCurrentView();
    }

}
