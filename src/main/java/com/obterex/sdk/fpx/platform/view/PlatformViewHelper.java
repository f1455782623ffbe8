/*
 * Singleton front that shows platform dialogs built by PlatformDialogHelp.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.view.View;

public class PlatformViewHelper {
    private PlatformViewHelper() {
    }

    /**
     * Holder-class idiom: the instance is created on the first call, and class loading makes that
     * creation thread-safe.
     */
    public static PlatformViewHelper getInstance() {
        return InstanceImpl.mInstance;
    }

    public void showExitView(Activity activity, final View.OnClickListener okListener) {
        PlatformDialogHelp.getDialogSingleButton(activity, okListener).show();
    }

    public void showPayTipsView(Activity activity, String payTips) {
        PlatformDialogHelp.getDialogPayTips(activity, payTips).show();
    }

    private static class InstanceImpl {
        private static final PlatformViewHelper mInstance = new PlatformViewHelper();
    }
}
