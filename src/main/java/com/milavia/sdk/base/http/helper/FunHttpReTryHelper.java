/*
 * Sends a request, and when it fails because the host cannot be resolved, asks a fixed lookup
 * endpoint for the host's server IP. It then resends the request to that IP, with the original
 * host name in a header. Two static caches shared by all callers steer later sends: a host with a
 * known IP goes straight to that IP, and a host the lookup could not resolve fails at once with no
 * network call. Resends go through FunHttpHelper.send with interception off, so a resend never
 * re-enters this fallback.
 */
package com.milavia.sdk.base.http.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求的辅助工具类<br>
 */
public class FunHttpReTryHelper {

    /**
     * Lazily built instance; send and the other methods are static and do not use it.
     */
    private static FunHttpReTryHelper funHttpReTryHelper;
    /**
     * JSON key in the lookup response that holds the IP string.
     */
    private static final String ipTag = "server_ip";
    // 域名地址缓存 Uri.parse(request.url()).getHost()与返回的ip地址进行缓存
    private static final Map<String, String> urlMap = new HashMap<>();
    /**
     * Entries are added only when a lookup returns no IP, and nothing here removes them, so such a
     * host stays failed for the life of the process.
     */
    private static final List<String> unknownHosts = new ArrayList<>();//缓存重复请求不存在的 url

    /**
     * The lookup endpoint is chosen once, at class load, from FunSdk.isGlobal().
     */
    private static final String reTryUrl = FunSdk.isGlobal() ? "http://203.0.113.10/" :  "http://203.0.113.20/" ;

    public static FunHttpReTryHelper getInstance() {
        if (funHttpReTryHelper == null) {
            funHttpReTryHelper = new FunHttpReTryHelper();
        }
        return funHttpReTryHelper;
    }

    public static void send(FunRequest request, FunCallback callback, ReTryHelperCallBack reTryHelperCallBack) {

        // Checks run in order: known-unresolvable host first, then cached IP, then a normal first
        // attempt.
        String host = Uri.parse(request.url()).getHost();
        if(unknownHosts.contains(host)){ // 存在不存在的 url
            FunLog.w("FunHttpReTryHelper unKonwurlMap is unkonw:" + request.url());
            callback.onFailure(new FunHttpException(new UnknownHostException(host)));
            return;
        }
        if (urlMap.containsKey(host)) { // 请求接口中是否包含域名Uri信息，如果存在则使用缓存的ip地址进行请求
            FunLog.w("FunHttpReTryHelper urlMap is unkonw:" + request.url());
            FunHttpHelper.send(false, parseRequestUrl(urlMap.get(host), request), callback);
            return;
        }
        // The supplied action makes the first attempt; a success passes through unchanged.
        reTryHelperCallBack.call(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.d("FunHttpReTryHelper send onFailure:" + ex);
                // Every failure is reported with its URL and HTTP code before deciding whether to
                // fall back.
                FunBiUtils.hostRequest(request.url(),ex.httpCode());
                // Detected only by message text, which must contain the class name
                // "java.net.UnknownHostException"; timeouts, HTTP errors and other failures go
                // straight to the caller.
                if (ex.getMessage().contains(UnknownHostException.class.getName())) {
                    getIpHost(Uri.parse(request.url()).getHost(), request, callback);
                } else {
                    callback.onFailure(ex);
                }
            }
        });

    }


    public static void getIpHost(String host, FunRequest request, FunCallback callback) {
        // The host is appended as the query parameter without encoding.
        String url = reTryUrl + "?host="+host;
        // The lookup uses a 5 second timeout and delivers its result on the UI thread.
        FunRequest funRequest =
        new FunRequest.Builder()
                .url(url)
                .toUIThread()
                .get()
                .timeout(5 * 1000)
                .build();
        FunHttpHelper.send(false,funRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                try {
                    JSONObject jsonObject = FunJson.toJObject(funResponse.bodyString());
                    String serverIp = (String) jsonObject.opt(ipTag);
                    // A missing or empty IP marks the host unknown, so later sends fail at the
                    // first check in send.
                    if(TextUtils.isEmpty(serverIp)) {
                        unknownHosts.add(host);
                        FunLog.d("FunHttpReTryHelper unKonwurlMap:"+host);
                        callback.onFailure(new FunHttpException(new UnknownHostException(host)));
                        return;
                    }else {
                        FunBiUtils.getIPStatus(true,"");
                        // Cached under the request's host, so later sends skip the first attempt.
                        urlMap.put(Uri.parse(request.url()).getHost(),serverIp);
                        FunLog.d("FunHttpReTryHelper urlMap:"+serverIp);
                    }
                    // Resent with interception off, so a failure of the IP request reaches the
                    // caller directly.
                    FunHttpHelper.send(false,parseRequestUrl(serverIp, request), callback);
                } catch (Exception e) {
                    // Covers JSON parse failures and an IP value that is not a String, which fails
                    // the cast.
                    FunBiUtils.getIPStatus(false, e.getMessage());
                    callback.onFailure(new FunHttpException(e));
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                    // The caller gets the lookup's own error, not the original resolution failure.
                    FunBiUtils.getIPStatus(false, e.getMessage());
                    callback.onFailure(e);
            }

        });
    }

    private static FunRequest parseRequestUrl(String serverIp, FunRequest request) {
        String baseUrl = request.url();
        String host = Uri.parse(request.url()).getHost();
        // String.replace substitutes every occurrence of the host text in the URL, including any
        // in the path or query.
        String url = baseUrl.replace(host, serverIp);
        // The "host" header keeps the original name for the server at the IP, and the response
        // interceptor is set on the new builder explicitly.
        FunRequest funRequest = request
                .newBuilder()
                .addHeader("host", Uri.parse(request.url()).getHost())
                .url(url)
                .setResponseInterceptor(request.responseInterceptor())
                .build();
        return funRequest;

    }

    /**
     * First-attempt action passed in by the caller; FunHttpHelper passes the client's call method.
     */
    public interface ReTryHelperCallBack {
        void call(FunRequest request, FunCallback callback);
    }
}
