/*
 * Abstract WebViewClient that logs page lifecycle events and recovers from a crashed renderer by
 * detaching and destroying the WebView. It serves font files from the app's assets when a request
 * URL carries the font token. Subclasses decide URL overriding through overrideUrlLoading, which
 * shouldOverrideUrlLoading consults before falling back to the default behaviour.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;

import java.io.InputStream;

public abstract class FPWebViewClient extends WebViewClient {

    /**
     * 注入字体的token， 标记这个是特定链接
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        FunLog.d("[FPWebViewClient|started] url: {0}", url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        FunLog.d("[FPWebViewClient|finished] url: {0}", url);
        // A page loaded with automatic image loading turned off gets it switched back on once the
        // page finishes, so its images then load.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    /**
     * 页面加载失败
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        FunLog.w("[FPWebViewClient|error] code:{0}, desc:{1}, failingUrl:{2}", errorCode, description, failingUrl);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        FunLog.w("[FPWebViewClient|onRenderProcessGone]");
        // Returning true tells WebView the crash was handled, so the app process is not killed.
        // The dead WebView is then detached from its parent and destroyed, and must not be reused.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Only URLs containing the token are served from assets. Everything after its first
        // occurrence is the asset path: "…/android_asset_font/fonts/a.ttf" yields "fonts/a.ttf",
        // opened relative to the assets folder.
        if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
            try {
                String fontString = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                InputStream inputStream = webView.getContext().getAssets().open(fontString);
                return new WebResourceResponse("application/octet-stream", "UTF8", inputStream);
            } catch (Exception e) {
                // A missing asset or any other failure is only logged, and the request then falls
                // through to the default handling below.
                FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        FunLog.i("[FPWebViewClient|shouldOverrideUrlLoading] url: {0}", url);
        // When the subclass returns true, the WebView does not load the URL itself.
        if (overrideUrlLoading(webView, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @SuppressWarnings("SameReturnValue")
    protected abstract boolean overrideUrlLoading(WebView webView, String url);
}
