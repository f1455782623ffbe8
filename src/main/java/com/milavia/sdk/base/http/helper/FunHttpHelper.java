/*
 * Static entry point for HTTP work: asynchronous and synchronous sends, URL encoding and decoding,
 * reading a response length, and connectivity checks. Every send goes through one shared client.
 * Asynchronous sends pass through FunHttpReTryHelper by default. That helper gets the client's
 * call method as its first attempt, and when it falls back it re-enters send with interception
 * off. Connectivity checks scan each network's state, and on API 23 and above they defer to a
 * validated-capability check on the active network.
 */
package com.milavia.sdk.base.http.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.impl.FunHttpClient;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 网络请求的辅助工具类<br>
 */
public final class FunHttpHelper {

    /**
     * One client instance, created at class load and shared by every caller of this class.
     */
    private static final IFunHttpClient sClient = new FunHttpClient();

    public static void send(FunRequest request, FunCallback callback) {
        // Defaults to intercepted sending, so a failure to resolve the host can be retried through
        // the IP lookup fallback.
        send(true, request, callback);
    }

    public static void send(boolean isIntercept, FunRequest request, FunCallback callback) {
        if (isIntercept) {
            // The retry helper runs sClient::call first and falls back only on failure. Passing
            // false goes straight to the client, which is how the retry helper resends without
            // looping back here.
            FunHttpReTryHelper.send(request, callback, sClient::call);
        } else {
            sClient.call(request, callback);
        }

    }

    public static FunResponse sendSync(FunRequest request) {
        // Blocks the calling thread and never goes through the retry helper.
        return sClient.callSync(request);
    }

    /**
     * get请求中，需要将Uri使用UTF-8编码
     */
    public static String encode(String s) {
        try {
            // URLEncoder uses form style, where a space becomes "+". Replacing "+" with "%20"
            // gives percent encoding, e.g. "a b" becomes "a%20b"; a literal plus was already
            // encoded as "%2B", so it is not touched.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|encode] encode failed: {0}", s, e);
        }

        // Null means encoding failed, so callers must check for it.
        return null;
    }

    /**
     * get请求中，需要将Uri使用UTF-8解码
     * decode方法正好与 encode 相反
     */
    public static String decode(String s) {
        try {
            // URLDecoder also turns "+" into a space, so encode output and form-encoded input both
            // decode back.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|decode] decode failed: {0}", s, e);
        }
        return null;
    }

    /**
     * 从 HttpUrlConnection 对象中得到内容长度
     *
     * @param conn 必须不能为 null
     * @return 内容长度，无法获取时返回 -1
     */
    public static long responseContentLength(HttpURLConnection conn) {
        // A missing or non-numeric header falls back to the -1 default passed to toLong.
        return FunStrUtil.toLong(conn.getHeaderField("Content-Length"), -1L);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mgr != null) {
                NetworkInfo[] nets = mgr.getAllNetworkInfo();
                for (NetworkInfo st : nets) {
                    // The first connected network decides the result. On API 23 and above the
                    // connected state alone is not trusted and the validated check decides.
                    if (st.getState() == NetworkInfo.State.CONNECTED) {
                        if(Build.VERSION.SDK_INT >= 23){
                            return isNetworkOnline(context);
                        }else {
                            return true;
                        }

                    }
                }

            }
        } catch (Exception e) {
            FunLog.w("[FunHttpHelper|isNetworkAvailable] network status error", e);
        }

        // Reached when there is no manager, no connected network, or an exception.
        return false;
    }

    /**
     * 判断网络是否真正可用，需要API版本不低于23
     */
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager cm =(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no active network or no capabilities, the failure is caught below rather
            // than returned as false.
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable e) {
            FunLog.w("[FunHttpHelper|isNetworkOnline] check network failed", e);
        }
        // Any failure of the check counts as online, so an error here never blocks a request.
        return true;
    }
}
