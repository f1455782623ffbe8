// Stand-in for the Shumei captcha SDK (SmCaptchaWebView), for the example and tests; not the real SDK.
// initWithOption accepts the options, reports onReady at once and returns SMCAPTCHA_SUCCESS; nothing
// is loaded. A test "solves" the captcha by calling getResultListener().onSuccess(rid, true).
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public class SmCaptchaWebView extends WebView {
    public static final int SMCAPTCHA_SUCCESS = 0;

    private ResultListener listener;

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String mode;
        private String tipMessage;
        private Map<String, Object> extOption;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
            this.extOption = extOption;
        }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public int initWithOption(SmOption option, ResultListener listener) {
        this.listener = listener;
        listener.onReady();
        return SMCAPTCHA_SUCCESS;
    }

    public void reloadCaptcha() {
        if (listener != null) {
            listener.onReady();
        }
    }

    /** The listener given to initWithOption, for a test to pass or fail the captcha. */
    public ResultListener getResultListener() {
        return listener;
    }
}
