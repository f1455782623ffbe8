/*
 * Base for the privacy confirmation dialog. The constructor registers it under the privacy view
 * group, calls setAxureSize(1334, 750) and then initView. Subclasses must create their buttons
 * there, before any listener setter runs. show builds FPDialogViewImpl on the UI thread, attaches
 * both callbacks and hands it to FunViewManager.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

/**
 * 隐私协议确认框
 */
public abstract class FPDialogView extends FunViewGroup<FPDialogView> {

    protected abstract void initView();

    /**
     * 按钮点击回调
     */
    public abstract void setOnConfirmClickListener(final FPClickListener<FPDialogView> listener);

    public abstract void setOnCancelClickListener(final FPClickListener<FPDialogView> listener);

    public FPDialogView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, FPDialogView.class.getName());
        setAxureSize(1334, 750);
        initView();
    }

    /**
     * The confirm and cancel callbacks are attached before the view is shown, so no tap can reach
     * a button without a listener.
     */
    public static void show(FPClickListener<FPDialogView> listener,FPClickListener<FPDialogView> onCancel) {
        ThreadUtil.runOnUI(()->{
            FPDialogView dialogView = new FPDialogViewImpl();
            dialogView.setOnConfirmClickListener(listener);
            dialogView.setOnCancelClickListener(onCancel);
            FunViewManager.showView(dialogView);
        });

    }
}
