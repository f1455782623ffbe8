/*
 * Base for a privacy tips view that cannot be cancelled. Its constructor calls the hooks in a
 * fixed order: setSizeAdapter, setRootBackground on itself, then initView. show builds
 * PrivacyTipsViewImpl on the UI thread and sets mSelectedCallback only after construction, so any
 * hook run from the constructor sees null. The view is then handed to FunViewManager.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

public abstract class PrivacyTipsView extends FunViewGroup<PrivacyTipsView> {

    /**
     * Assigned by show after the constructor returns; null during initView and the other
     * constructor hooks.
     */
    protected SelectedCallback mSelectedCallback;

    protected void initView(Context context) {

    }
    protected abstract void setSizeAdapter();

    protected void setRootBackground(View v) {

    }
    public static void show(Activity activity,SelectedCallback callback) {
        ThreadUtil.runOnUI(()->{
            PrivacyTipsView view = new PrivacyTipsViewImpl(activity);
            view.mSelectedCallback = callback;
            FunViewManager.showView(view);
        });
    }

    protected PrivacyTipsView(Context context) {
        super(context);
        setCancelable(false);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, PrivacyTipsView.class.getName());
        setSizeAdapter();
        setRootBackground(this);
        initView(context);
    }

    public interface SelectedCallback {
        void onSelected(boolean selected);
    }
}
