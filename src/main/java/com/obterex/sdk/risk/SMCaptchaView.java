package com.obterex.sdk.risk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

/**
 * SMCaptcha SDK view
 */
@SuppressLint("ViewConstructor")
public class SMCaptchaView extends FunViewGroup<SMCaptchaView> {

    /**
     * Stays empty until the captcha passes; closeCurrentView treats empty as a cancel.
     */
    private String smCode = "";
    private final OnRiskCallback callback;

    /**
     * SMCaptchaView
     *
     * @param context      the context
     * @param organization the sm organization
     * @param smAppId      the sm app id
     */
    public SMCaptchaView(Context context, String organization, String smAppId,
            OnRiskCallback callback) {
        super(context);
        // Sizes are in the 1332x750 design space; realSize below scales values from it.
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-risk", "sm-captcha");
        // Not cancelable, so the view only closes after a passing verify, a captcha error, or
        // through an explicit closeCurrentView call.
        setCancelable(false);

        this.callback = callback;
        initView(organization, smAppId);
    }

    /**
     * close current view and report the verify result
     */
    @Override
    public void closeCurrentView() {
        // Every close reports exactly once: -1 "verify cancel" if no code was set, else 1 with the
        // code.
        super.closeCurrentView();
        if (null != callback) {
            if (TextUtils.isEmpty(smCode)) {
                callback.callback(-1, "verify cancel");
            } else {
                callback.callback(1, smCode);
            }
        }
    }

    /**
     * showView
     *
     * @param organization the organization
     * @param smAppId      the smAppId
     */
    public static void showView(final String organization, final String smAppId,
            OnRiskCallback callback) {
        // Views must be built on the UI thread, so construction happens inside runOnUI, not on the
        // caller's thread.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(
                new SMCaptchaView(FunSdk.getActivity(), organization, smAppId, callback)));
    }

    /**
     * initView
     *
     * @param organization the organization
     * @param smAppId      the smAppId
     */
    private void initView(String organization, String smAppId) {
        RelativeLayout smContent = new RelativeLayout(FunSdk.getActivity());
        // Semi-transparent black overlay; clickable and focusable so touches do not reach views
        // behind it.
        smContent.setBackgroundColor(Color.parseColor("#90000000"));
        smContent.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        smContent.setFocusable(true);
        smContent.setClickable(true);

        float widthPX = realSize(500);
        // Height keeps a 2.9:2 ratio to width, for example a width of 580 px gives a height of 400
        // px.
        float heightPX = (widthPX / 2.9f) * 2;
        RelativeLayout.LayoutParams smContentParams = new RelativeLayout.LayoutParams((int) widthPX,
                (int) heightPX);
        smContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        SmCaptchaWebView mSmCaptchaWebView = new SmCaptchaWebView(FunSdk.getActivity());
        SmCaptchaWebView.SmOption smOption = new SmCaptchaWebView.SmOption();
        smOption.setOrganization(organization);
        smOption.setAppId(smAppId);
        smOption.setMode("slide");
        smOption.setTipMessage(FunResUtil.getString("fp_risk__sm_verify_tips"));
        HashMap<String, Object> extOption = new HashMap<>();
        extOption.put("lang", "en");
        smOption.setExtOption(extOption);
        int retCode = mSmCaptchaWebView.initWithOption(smOption,
                new SmCaptchaWebView.ResultListener() {
                    @Override
                    public void onReady() {
                        FunLog.d("SMCaptchaManager", "showSmCaptcha | onReady");
                    }

                    @Override
                    public void onError(int errorCode) {
                        FunLog.d("SMCaptchaManager", "showSmCaptcha | onError: " + errorCode);
                        // The captcha can't be passed, so the view closes and reports a cancel.
                        closeCurrentView();
                    }

                    @Override
                    public void onSuccess(CharSequence charSequence, boolean isPass) {
                        FunLog.d("SMCaptchaManager",
                                "showSmCaptcha | onSuccess charSequence:" + charSequence
                                        + "   isPass:" + isPass);
                        // A failed attempt only logs; the view stays open for another try.
                        if (isPass) {
                            // verify pass
                            smCode = charSequence.toString();
                            closeCurrentView();
                        }
                    }
                });
        // An init failure is logged and closes the view, which reports a cancel; the removal is
        // posted, so it runs once the view is shown.
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != retCode) {
            Log.e("Risk-SMCaptchaView", "init failed:" + retCode);
            closeCurrentView();
        }
        smContent.addView(mSmCaptchaWebView, smContentParams);

        addView(smContent);
    }
}
