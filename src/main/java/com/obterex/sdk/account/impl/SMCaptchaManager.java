/*
 * Shows a slide-mode captcha in a web view over a dark full-screen backdrop. Once the captcha
 * reports a pass, it asks the account API to verify the result on the server. getView builds and
 * initializes the captcha view from the build-config organization and app id. showSmCaptcha places
 * that view into a ViewGroup the caller supplies, while showSmCaptchaWithView places it into a
 * newly shown FPSMCaptchaDialog. Both share the captchaView field, and both call the listener only
 * after the server returns code 0.
 */
package com.obterex.sdk.account.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.FPSMCaptchaDialog;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

public class SMCaptchaManager {
    private static final String TAG = "SMCaptchaManager";
    private static SMCaptchaManager instance;
    /**
     * Holds the captcha view created most recently by either show method, and the verify callbacks
     * reload it after a rejected result. A later show replaces the view that an earlier pending
     * callback would reload.
     */
    private SmCaptchaWebView captchaView;

    /**
     * Called when the server accepts the captcha result; it carries no payload.
     */
    public interface OnSmCaptchaListener {
        void onSuccess();
    }

    public static SMCaptchaManager getInstance() {
        if (instance == null) {
            instance = new SMCaptchaManager();
        }
        return instance;
    }


    /**
     * Builds a new captcha view on each call. An init result other than SMCAPTCHA_SUCCESS is only
     * logged, so the view is still returned and callers still add it to their layout.
     */
    public SmCaptchaWebView getView(Context context , SmCaptchaWebView.ResultListener listener) {
        SmCaptchaWebView smCaptchaWebView = new SmCaptchaWebView(context);
        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(ConfigManager.getInstance().getBuildInfo().SmVOrganization);
        option.setAppId(ConfigManager.getInstance().getBuildInfo().SmVAppid);
        //初始化设置mode
        option.setMode("slide");
        //自定义提示文案
        option.setTipMessage(FunResUtil.getString("fp_account_ui__sm_verify_tips"));
        //设置加载语言
        HashMap extOption = new HashMap();
        // Passes the language key in the extension options, so the captcha loads in English.
        extOption.put("lang","en");
        option.setExtOption(extOption);
        int result = smCaptchaWebView.initWithOption(option, listener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != result) {
            Log.e(TAG, "init failed:" + result);
        }
        return smCaptchaWebView;
    }

    /**
     * viewGroup and sizeAdapter are dereferenced directly and must not be null. A captcha error or
     * an accepted result removes the overlay from viewGroup, while a rejected result keeps it on
     * screen and reloads the puzzle.
     */
    public void showSmCaptcha(final Context context, final ViewGroup viewGroup, FunSizeAdapter sizeAdapter, final OnSmCaptchaListener listener) {
        RelativeLayout containLayout = new RelativeLayout(context);
        containLayout.setBackgroundColor(Color.parseColor("#90000000"));
        containLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A focusable, clickable backdrop consumes touches, so views beneath it cannot be tapped
        // while the captcha shows.
        containLayout.setFocusable(true);
        containLayout.setClickable(true);
        int width = sizeAdapter.realSize(500);
        // Keeps height at 2/2.9 of width. For example, if realSize(500) returns 500, the height is
        // 500 / 2.9 * 2 = 344.8, truncated to 344.
        int height = (int) (width / 2.9f * 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        try {
            viewGroup.removeView(containLayout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        containLayout.addView(captchaView = getInstance().getView(context, new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d(TAG , "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int errCode) {
                FunLog.d(TAG , "showSmCaptcha | onError: " + errCode);
                viewGroup.removeView(containLayout);
            }

            @Override
            public void onSuccess(CharSequence result,boolean isPass) {
                FunLog.d(TAG , "showSmCaptcha | onSuccess charSequence:" + result + "   isPass:" + isPass);
                // Only a passed puzzle is sent for verification; a non-pass result is just logged.
                if (isPass) {
                    FPAccountAPI.verifySmCaptcha(result.toString() ,verifyResult -> {
                        // Code 0 means the server accepted the result, and the listener runs
                        // before the overlay is removed. Any other code shows the server message
                        // and reloads the puzzle for another attempt.
                        if (verifyResult.code == 0) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                             viewGroup.removeView(containLayout);
                        } else {
                            FPToast.show(verifyResult.msg, false);
                            if (captchaView != null) {
                                captchaView.reloadCaptcha();
                            }
                        }
                    });

                }
            }
        }), layoutParams);
        viewGroup.addView(containLayout);
    }

    /**
     * Same flow as showSmCaptcha, but the backdrop lives in a new FPSMCaptchaDialog on the SDK's
     * current activity and is sized with the dialog's adapter. On error or acceptance the dialog
     * is dismissed instead of the overlay being removed.
     */
    public void showSmCaptchaWithView(final OnSmCaptchaListener listener) {
        FPSMCaptchaDialog sCaptchaDialog = new FPSMCaptchaDialog(FunSdk.getActivity());
        FunViewManager.showView(sCaptchaDialog);
        RelativeLayout containLayout = new RelativeLayout(sCaptchaDialog.getContext());
        containLayout.setBackgroundColor(Color.parseColor("#90000000"));
        containLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containLayout.setFocusable(true);
        containLayout.setClickable(true);
        int width = sCaptchaDialog.getSizeAdapter().realSize(500);
        int height = (int) (width / 2.9f * 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        try {
            sCaptchaDialog.removeView(containLayout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        containLayout.addView(captchaView = getInstance().getView(sCaptchaDialog.getContext(), new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d(TAG , "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int errCode) {
                FunLog.d(TAG , "showSmCaptcha | onError: " + errCode);
                // Any captcha error closes the whole dialog without notifying the listener.
                sCaptchaDialog.dismiss();
            }

            @Override
            public void onSuccess(CharSequence result,boolean isPass) {
                FunLog.d(TAG , "showSmCaptcha | onSuccess charSequence:" + result + "   isPass:" + isPass);
                if (isPass) {
                    FPAccountAPI.verifySmCaptcha(result.toString() , verifyResult -> {
                        if (verifyResult.code == 0) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            sCaptchaDialog.dismiss();
                        } else {
                            FPToast.show(verifyResult.msg, false);
                            if (captchaView != null) {
                                captchaView.reloadCaptcha();
                            }
                        }
                    });

                }
            }
        }), layoutParams);
        sCaptchaDialog.addView(containLayout);
    }
}
