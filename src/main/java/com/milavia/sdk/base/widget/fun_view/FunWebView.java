/*
 * WebView preconfigured with JavaScript, DOM storage, zoom without on-screen controls and a wide
 * viewport, plus a client that keeps every navigation inside this view. callJSApi builds a quoted
 * JavaScript call, logs it with the current URL and runs it, choosing evaluateJavascript or
 * loadUrl by API level. destroyWebView tears a WebView and its parent's children down on the UI
 * thread. setOverScrollMode swallows failures from the underlying implementation.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/**
 * 通用的WebView组件
 */
public class FunWebView extends WebView {
    /**
     * Used only as a prefix in log messages.
     */
    private static final String TAG = "KGWebView";

    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        // 接受 window.open
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        //排版算法 仅单列显示
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //缩放开关 网页的缩放
        webSetting.setSupportZoom(true);
        // Fixes text at 100 percent, so the system font-size setting does not rescale page text.
        webSetting.setTextZoom(100);
        webSetting.setBuiltInZoomControls(false);
        //隐藏显示缩放按钮
        webSetting.setDisplayZoomControls(false);
        // 是否支持宽视口
        webSetting.setUseWideViewPort(true);
        //支持多窗口
        webSetting.setSupportMultipleWindows(true);
        // 将图片调整到适合webview的大小

        webSetting.setLoadWithOverviewMode(true);
        // 设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置编码
        webSetting.setDefaultTextEncodingName("utf-8");
        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        // 允许使用地理位置信息
        webSetting.setGeolocationEnabled(true);
        //支持插件
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置渲染优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //根据两级规则缓存网络资源
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Pages loaded from file URLs may not read content from other origins, even though file
        // access is enabled above.
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP subresources are blocked on HTTPS pages.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Returning false from both overloads lets this WebView load every link itself instead of
        // handing it to another app.
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        };
        setWebViewClient(client);
    }

    /**
     * 调用JS API，参数以字符串形式传入
     */
    public void callJSApi(String method, String params) {
        // The extra 64 characters cover the fixed log text and the call syntax, so the builder
        // rarely needs to grow.
        int capacity = FunStrUtil.length(getUrl()) + FunStrUtil.length(method) + FunStrUtil.length(params) + 64;
        StringBuilder sb = new StringBuilder(capacity);
        sb.append('[').append(TAG).append("|callJSApi").append("]==> url: ").append(getUrl()).append('\n');
        sb.append("[Call_JS] --> ");
        // Marks where the JavaScript call begins; the text before it is only for the log line.
        int callStart = sb.length();
        sb.append("javascript:").append(method).append('(');
        // Params are passed as one quoted string argument. Method "onReady" with params "it's"
        // becomes javascript:onReady('it\'s'), while empty or null params give
        // javascript:onReady().
        if (!TextUtils.isEmpty(params)) {
            appendJsStringLiteral(sb, params);
        }
        sb.append(')');
        String callJs = sb.substring(callStart);
        FunLog.i("F+Sdk", sb.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(callJs, null);
        } else {
            loadUrl(callJs);
        }
    }

    private static void appendJsStringLiteral(StringBuilder sb, String value) {
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == (char) 0x2028) {
                sb.append("\\u2028");
            } else if (c == (char) 0x2029) {
                sb.append("\\u2029");
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
    }

    /**
     * 捕获设置滚动模式时抛出的异常
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            // The View constructor calls this method, so an exception from the WebView
            // implementation here would otherwise abort construction.
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[" + TAG + "|setOverScrollMode" + "]", e);
        }
    }

    public static FunWebView destroyWebView(final ViewGroup web_parent, final FunWebView webview) {
        try {
            if (web_parent != null) {
                // Removes every child of the parent, not just this webview.
                ThreadUtil.runOnUI(web_parent::removeAllViews);
            }
            if (webview != null) {
                ThreadUtil.runOnUI(() -> {
                    webview.clearCache(true);
                    // Replaces the current page before the remaining cleanup. destroy comes last
                    // because a destroyed WebView must not be used again.
                    webview.loadUrl("about:blank");
                    webview.freeMemory();
                    webview.stopLoading();
                    webview.onPause();
                    webview.clearHistory();
                    webview.destroyDrawingCache();
                    webview.removeAllViews();
                    webview.destroy();
                });
            }
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[FunLog | destroyWebView] ==> destroy webview failed", e);
        }
        // Always returns null, so callers can write webView = destroyWebView(parent, webView) to
        // drop their reference.
        return null;
    }
}
