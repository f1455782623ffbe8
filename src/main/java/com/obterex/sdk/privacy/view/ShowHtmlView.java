/*
 * Hosts a web page in a full-screen view group: show posts to the UI thread and hands the title
 * and page path to ShowHtmlViewImpl. The constructor fixes the call order setSizeAdapter,
 * setRootBackground, initWebView, then initView, so subclasses receive an already-created WebView.
 * URL loads are screened for two markers, one that records a successful account deletion and one
 * that closes the view, and each close through closeCurrentView runs the deletion callback.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

import java.util.Map;

public abstract class ShowHtmlView extends FunViewGroup<ShowHtmlView> {

    protected final String mTitleText;
    protected final String mHtmlPath;
    private FunWebView webView;

    public static void show(Activity activity, String titleText, String htmlPath) {
        ThreadUtil.runOnUI(() -> {
            // Order matters: the constructor reads arg[0] as the title and arg[1] as the path,
            // casting both to String.
            Object[] arg = {titleText, htmlPath};
            FunViewManager.showView(new ShowHtmlViewImpl(activity, arg));
        });
    }

    protected ShowHtmlView(Context context, Object[] arg) {
        super(context);

        mTitleText = (String) arg[0];
        mHtmlPath = (String) arg[1];
        setCancelable(true);// back键
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, ShowHtmlView.class.getName());
        // These hooks run inside the superclass constructor, before any subclass field
        // initialisers or constructor body, so overrides cannot rely on subclass fields being set.
        setSizeAdapter();
        setRootBackground(this);

        // initWebView must come before initView, which receives the webView field.
        initWebView();
        initView(context, webView);
    }

    private void initWebView() {
        webView = FunH5SDK.getInstance().create();

        FunH5SDK.getInstance().setWebViewClient(webView, new FunH5SDK.FunWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onJavaScriptCall(String method, Map<String, String> params) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return processOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop url stays null and false is returned, letting the WebView load
                // the page itself.
                Uri url = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl();
                }
                return url != null ? processOverrideUrlLoading(view, url.toString()) : false;
            }
        });
    }

    private boolean processOverrideUrlLoading(WebView view, String url) {
        // Matches by substring anywhere in the URL. The deletion marker is tested first, so a URL
        // holding both markers only records success; true stops the WebView from loading a matched
        // URL, while any other URL returns false and loads normally.
        if (url.contains("deleteAccountSuccess")) {
            DeleteCallbackManager.getInstance().setDeleteAccountSuccess();
            return true;
        } else if (url.contains("fp_closeH5View")) {
            closeCurrentView();
            return true;
        }
        return false;
    }

    @Override
    public void closeCurrentView() {
        // The deletion callback runs after the superclass close, on every close that goes through
        // this method.
        super.closeCurrentView();
        DeleteCallbackManager.getInstance().callback();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The field takes whatever destroyWebView returns.
        webView = FunWebView.destroyWebView(this, webView);
    }

    protected abstract void setSizeAdapter();

    protected void setRootBackground(View rootView) {

    }

    protected void initView(Context context, FunWebView webView) {
    }

}
