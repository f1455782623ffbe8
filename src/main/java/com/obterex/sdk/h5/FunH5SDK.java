/*
 * Wraps a FunWebView so that pages loaded through loadUrl get safe-area query parameters, and all
 * navigation passes through one WebViewClient adapter. The adapter in setWebViewClient logs
 * WebView callbacks and forwards them to the caller's FunWebViewClient. It also serves asset files
 * for URLs that contain the font token, and turns navigations to fp_ protocol paths into
 * onJavaScriptCall callbacks or a system-browser launch instead of loading them. The singleton
 * holds one Context, set by init or taken from FunSdk's activity in create; asset loading and
 * browser launches both use it, so init or create should run before a page loads.
 */
package com.obterex.sdk.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FunH5SDK {
    private static final String VERSION = "1.0.2";
    private static final String TAG = "FunH5SDK";
    /**
     * Marker inside a requested URL; everything after it is treated as an asset path, so a URL
     * ending in android_asset_font/a.ttf is answered from asset a.ttf.
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";

    /**
     * Created lazily by getInstance, so there is one SDK object and one stored Context per
     * process.
     */
    private static FunH5SDK instance;
    static {
        // Runs once, when the class is first loaded, and logs the module's build identifiers.
        FunLog.logVersion("fp.h5", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }
    /**
     * Read by openBrowser and by the request-based shouldInterceptRequest; it stays null until
     * init or create runs.
     */
    private Context mContext;

    public static FunH5SDK getInstance() {
        if(instance == null) {
            instance = new FunH5SDK();
        }
        return instance;
    }

    /**
     * WebViewPlugin 初始化
     * @param context Context
     */
    public void init(Context context) {
        FunLog.d(TAG, "---init [" + TAG + "]  version :" + VERSION);
        // Overwrites any earlier context; once this is set, create no longer falls back to FunSdk.
        mContext = context;
    }

    /**
     * 创建WebView
     * @return FunWebView
     */
    public FunWebView create(){
        // The fallback activity is kept in mContext, so later asset loads and browser launches use
        // it too.
        if(mContext == null){
            // 从 FunSDK 获取 Activity
            mContext = FunSdk.getActivity();
        }
        return new FunWebView(mContext);
    }

    public void loadUrl(FunWebView webView, String url){
        // Safe-area parameters are appended before loading; see addCommonParams for how the values
        // are derived.
        url = addCommonParams(url);
        if(webView != null){
            webView.loadUrl(url);
        }
    }

    /**
     * Installs a new WebViewClient on every call, replacing any previous one; webView must be
     * non-null whenever webViewClient is non-null.
     */
    public void setWebViewClient(FunWebView webView, final FunWebViewClient webViewClient){
        if(webViewClient == null){
            FunLog.e(TAG, "[" + TAG + " | loadUrl] error : webViewClient == null");
            return;
        }

        // Each override calls super first for the default behaviour, logs, and then forwards to
        // the caller's client where a matching method exists.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onPageStarted");
                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onPageFinished");
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onReceivedError");
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onReceivedError");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onReceivedHttpError");
                // onReceivedHttpError and onReceivedSslError are interface defaults; if the
                // client's class has no implementation at runtime, the resulting
                // AbstractMethodError is printed rather than thrown into the WebView callback.
                try {
                    webViewClient.onReceivedHttpError(view, request, errorResponse);
                } catch (AbstractMethodError error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                FunLog.e(TAG, "[" + TAG + " | loadUrl] onReceivedSslError");
                try {
                    webViewClient.onReceivedSslError(view, handler, error);
                } catch (AbstractMethodError ae) {
                    ae.printStackTrace();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returns the client's answer directly without calling super; returning true tells
                // WebView that the app handled the lost renderer.
                return webViewClient.onRenderProcessGone(view, detail);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);
                try {
                    // Built-in fp_ routes are tried before the client, so a client never sees
                    // those paths; any throwable from either check falls through to super.
                    if (overrideUrlLoading(webViewClient, null, url)) {
                        return true;
                    }

                    if(webViewClient.shouldOverrideUrlLoading(view, url)){
                        return true;
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    // Only URLs containing the token are served locally; every other request, and
                    // any asset that fails to open, goes to super for a normal load.
                    if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
                        try {
                            // For a URL ending in android_asset_font/a.ttf, the substring after
                            // the token is a.ttf, which is opened from this WebView's own context
                            // assets.
                            String fileName = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                            InputStream is = view.getContext().getAssets().open(fileName);
                            // The same generic MIME type and encoding label are used for every
                            // asset served this way.
                            return new WebResourceResponse("application/octet-stream", "UTF8", is);
                        } catch (Exception exception) {
                            FunLog.w("[FPWebViewClient|shouldInterceptRequest]", exception);
                        }
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // https://127.0.0.1:20101/android_asset_font/Alibaba-PuHuiTi-Regular.ttf

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            String replace = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                            WebResourceResponse response = new WebResourceResponse("application/octet-stream", "UTF8", mContext.getAssets().open(replace));
                            return response;
                        } catch (IOException exception) {
                            FunLog.e("KGNoticeView|shouldInterceptRequest Exception ==> ", "", exception);

                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading new] url:");
                Uri uri = null;
                // request.getUrl exists only from API 21; below that, uri stays null and only the
                // client is asked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = request.getUrl();
                }

                if(uri != null) {
                    if(overrideUrlLoading(webViewClient, uri, uri.toString())) {
                        return true;
                    }
                }

                // Unlike the string variant, no try/catch surrounds these calls, so exceptions
                // from the client propagate.
                if(webViewClient.shouldOverrideUrlLoading(view, request)){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Returns true when the URL matched an fp_ route and was handled here, so WebView must not
     * load it; false hands the decision on. When the caller has no uri, it is parsed from
     * urlString.
     */
    private boolean overrideUrlLoading(final FunWebViewClient webViewClient, Uri uri, String urlString){
        FunLog.i(TAG, "[overrideUrlLoading]==> url: ", urlString);
        if(uri == null) {
            uri = Uri.parse(urlString);
        }

        String path = uri.getPath();
        // Opaque URIs, where the scheme is followed directly by data with no slash, have no path
        // and are never routed.
        if(path == null) {
            return false;
        }

        // Route checks use contains on the path, so text before or after the marker still matches;
        // the browser URL comes from the fp_url query parameter.
        if(path.contains("/fp_systemBrowser")) {
            // 打开系统浏览器
            openBrowser(uri.getQueryParameter("fp_url"));
            return true;
        }else if (path.contains("/fp_commonProtocol_encode")) {
            Set<String> queryParams = uri.getQueryParameterNames();
            Map<String, String> params = new HashMap<>();
            for (String key : queryParams) {
                // fp_data holds a JSON object whose keys are flattened into params with optString,
                // e.g. fp_data={"a":1,"b":"x"} gives a="1" and b="x"; a value that is not a JSON
                // object only logs a warning.
                if ("fp_data".equals(key)) {
                    String data = uri.getQueryParameter(key);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        final Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key2 = iterator.next();
                            params.put(key2, jsonObject.optString(key2));
                        }
                    } catch (Exception exception) {
                        FunLog.w("overrideUrlLoading" + exception);
                    }
                } else {
                    // Other query parameters are copied as decoded strings; if one shares a name
                    // with a JSON key, whichever is put later wins, following query-name order.
                    params.put(key, uri.getQueryParameter(key));
                }
            }

            // Always reported under the fixed name commonCallBack, even when params is empty.
            webViewClient.onJavaScriptCall("commonCallBack", params);
            return true;
        }else if(path.contains("/fp_commonProtocol")){
            Set<String> queryParams = uri.getQueryParameterNames();
            Map<String, String> params = new HashMap<>();
            // Stays an empty name when the URL has no fp_func parameter.
            String fp_func = "";
            for(String key : queryParams){
                if(key.equals("fp_func")){
                    fp_func = uri.getQueryParameter(key);
                }else{
                    // fp_func itself is left out of params, e.g. ?fp_func=pay&id=3 leads to
                    // onJavaScriptCall("pay", {id=3}).
                    params.put(key, uri.getQueryParameter(key));
                }
            }

            webViewClient.onJavaScriptCall(fp_func, params);
            return true;
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an Activity;
     * failures such as no matching app are only printed.
     */
    private void openBrowser(String url){
        try {
            Uri weblink = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, weblink);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    private String addCommonParams(String url) {
        // Only URLs starting with http, which includes https, get parameters; others, such as file
        // URLs, load unchanged.
        if (!url.startsWith("http")) {
            return url;
        }

        // Picks the separator so the new parameters join an existing query or start a new one.
        if(url.contains("?")) {
            url += "&";
        }else{
            url += "?";
        }

        // topSafe is the largest cutout inset plus 14 scaled by the content-to-1280x720 ratio,
        // truncated to int. With an 80 px cutout and a 1600x720 content view, the scale is
        // min(1.25, 1.0) = 1.0, giving 80 + 14 = 94; bottomSafe is always 0.
        int topSafePadding = ScreenUtils.getMaxNotchWidth() + (int) (ScreenUtils.calculateScale(new int[]{1280, 720}) * 14.0F);
        url += ("topSafe=" + topSafePadding + "&bottomSafe=0");
        return url;
    }

    /**
     * Callbacks the host implements; onJavaScriptCall receives fp_ protocol calls decoded by
     * overrideUrlLoading, and the two default methods may be left unimplemented.
     */
    public interface FunWebViewClient{
        public void onPageStarted(WebView view, String url, Bitmap favicon);
        public void onPageFinished(WebView view, String url);
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
        public boolean shouldOverrideUrlLoading(WebView view, String url);
        default void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }
        default void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        }
        public void onJavaScriptCall(String functionName, Map<String, String> map);
    }

}
