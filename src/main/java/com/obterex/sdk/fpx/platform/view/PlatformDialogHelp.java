/*
 * Builds two small dialogs from layouts that ResourcesUtils looks up by name at runtime. Both use
 * a transparent style, ignore taps outside the dialog and are sized to their content by
 * setDialogLp. In the single-button dialog, the confirm button runs the caller's listener,
 * dismisses the dialog and then ends the whole app, while the cancel button only dismisses. The
 * pay-tips dialog shows the given message and has a cancel button that only dismisses. The
 * returned dialogs are not shown yet, so callers must call show() on them.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterex.sdk.fpx.core.utils.ResourcesUtils;

import java.util.List;

public class PlatformDialogHelp {

    public static Dialog getDialogSingleButton(Context context, View.OnClickListener sureClick) {
        View dialogLayout = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "fpx__dialog_singlebutton"), null);
        final Dialog loginDialog = new Dialog(context, ResourcesUtils.getStyle(context, "FPX_Dialog_Transparent"));
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setContentView(dialogLayout);
        setDialogLp(loginDialog);
        // 注册监听事件
        TextView sureBtn = (TextView) dialogLayout.findViewById(ResourcesUtils.getId(context, "fpx_btn_ok"));
        TextView cancelBtn = (TextView) dialogLayout.findViewById(ResourcesUtils.getId(context, "fpx_btn_cancel"));;
        cancelBtn.setOnClickListener(v -> loginDialog.dismiss());
        sureBtn.setOnClickListener(v -> {
            sureClick.onClick(v);
            loginDialog.dismiss();
            // exitApp runs last, so the caller's listener and the dismiss both finish before the
            // process is killed.
            exitApp(context);
        });
        return loginDialog;
    }

    public static Dialog getDialogPayTips(Context context, String msg) {
        View dialogLayout = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "fpx__dialog_pay_tips"), null);
        final Dialog loginDialog = new Dialog(context, ResourcesUtils.getStyle(context, "FPX_Dialog_Transparent"));
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setContentView(dialogLayout);
        setDialogLp(loginDialog);
        // 内容
        TextView contentTV = (TextView) dialogLayout.findViewById(ResourcesUtils.getId(context, "fpx__pay_content"));
        contentTV.setText(msg);
        // 注册监听事件
        View cancelBtn = dialogLayout.findViewById(ResourcesUtils.getId(context, "fpx_btn_cancel"));;
        cancelBtn.setOnClickListener(v -> loginDialog.dismiss());
        return loginDialog;
    }

    /**
     * Clearing the decor padding and setting both dimensions to wrap_content makes the window fit
     * the inflated layout instead of the default dialog width. A null window is skipped.
     */
    private static void setDialogLp(Dialog loginDialog) {
        Window window = loginDialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private static void exitApp(Context context) {
        // A null context returns without exiting.
        if (null == context) {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            // Each of the app's tasks is finished and removed from the recents list before the
            // process is killed.
            for (ActivityManager.AppTask appTask : appTaskList) {
                appTask.finishAndRemoveTask();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
