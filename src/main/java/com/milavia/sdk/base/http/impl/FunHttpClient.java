/*
 * Performs FunRequests over HttpURLConnection. call wraps a request in a RequestWrapper and runs
 * it on an executor, while callSync runs the same wrapper on the caller's thread. The wrapper
 * calls back into doGet or doPost by method. Those methods fill the wrapper's ResponseWrapper with
 * a code, message and connection, or with an exception, and then always call onComplete, which may
 * hand delivery back through sendResponseToUIThread. The user agent and main-thread handler are
 * fixed at construction; the executor can be injected with initClient or is fetched lazily from
 * ThreadUtil.
 */
package com.milavia.sdk.base.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.http.FunHeader;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 实现了对 HttpUrlConnection 的NET访问
 */

public final class FunHttpClient implements IFunHttpClient, IFunRequestWorker {

    /**
     * {0} takes the method name and {1} the URL when FunLog formats it.
     */
    private static final String LOG_URL_FORMAT = "[FunHttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";
    /**
     * Default user agent, applied only when the request carries no User-Agent header.
     */
    private final String mUserAgent;
    private final Handler mUIHandler;
    /**
     * Not final so initClient can replace it; null until injected or first needed.
     */
    private ExecutorService mExecutor;

    private ExecutorService executor() {
        if (mExecutor == null) {
            // Lazy fallback with no synchronization, so concurrent first calls may each fetch an
            // executor.
            mExecutor = ThreadUtil.executor();
        }
        return mExecutor;
    }

    public FunHttpClient() {
        // Built from the device's API level and build fingerprint.
        String userAgent = String.format(
                Locale.ENGLISH,
                "ObteRex/Android(v%d/%s)",
                Build.VERSION.SDK_INT,
                Build.FINGERPRINT
        );

        FunLog.d("[FunHttpClient] userAgent: {0}", userAgent);

        this.mUserAgent = userAgent;
        // Bound to the main looper, so responses are posted to the UI thread whatever thread built
        // the client.
        this.mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initClient(ExecutorService executor) {
        // Affects later call invocations only; passing null brings back the lazy default.
        mExecutor = executor;
    }

    @Override
    public void call(FunRequest request, FunCallback callback) {
        // Returns at once. The callback later runs on the worker thread, or on the main thread
        // when the request's toUIThread flag is set.
        executor().execute(new RequestWrapper(this, request, callback));
    }

    @Override
    public FunResponse callSync(FunRequest request) {
        // With a null callback the wrapper still runs but skips callbacks, and the body is
        // buffered so the result stays readable after the wrapper closes it.
        return new RequestWrapper(this, request, null).execute();
    }

    @Override
    public void doPost(RequestWrapper request) {
        // The ResponseWrapper belongs to the request wrapper; this method only records into it.
        final ResponseWrapper response = request.response;
        final FunRequestBody body = request.realRequest.body();

        DataOutputStream dos = null;
        OutputStream os = null;

        try {
            // 使用 FunRequest 中的URL信息来创建 URL 对象
            final URL url = new URL(request.realRequest.url());

            FunLog.d(LOG_URL_FORMAT, "Post", request.realRequest.url());

            // 创建一个 HTTP 连接
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 允许请求超时的时间
            final int timeout = request.realRequest.timeout();
            // 允许连接超时的时间
            conn.setReadTimeout(timeout);
            // The same value in milliseconds is used for both the read and the connect timeout.
            conn.setConnectTimeout(timeout);

            // 使用请求中指定的方法
            conn.setRequestMethod(request.realRequest.method());
            // 设置请求的字符集
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置request头中的accept-encoding字段
            conn.setRequestProperty("accept-encoding", "gzip");
            // 设置request头中的connection字段
            conn.setRequestProperty("connection", "keep-alive");

            // 允许接收和发送数据
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or no body can be written.
            conn.setDoOutput(true);

            // Post 请求不能使用缓存
            conn.setUseCaches(false);

            // The content type comes from the body, so a POST needs a body.
            conn.setRequestProperty("Content-Type", body.contentType());

            conn.setInstanceFollowRedirects(true);

            // Request headers are applied after the defaults, and setRequestProperty replaces an
            // earlier value, so a request can override Charset, accept-encoding, connection or
            // Content-Type.
            addHeadersToConnection(conn, request.realRequest.headers());

            // The body is written fully before getResponseCode, which completes the exchange and
            // reads the status.
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);

            // 获取内容的实体并发送
            body.writeTo(dos);

            // The connection is not disconnected here; it is handed to the response body for
            // reading.
            response.setHttpCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setHttpUrlConnection(conn);
        } catch (Exception e) {
            // Any failure (bad URL, connect, write or status read) ends as code -1 plus an
            // exception, which ResponseWrapper reports as a failure.
            final Exception throwable = checkException(e);
            FunLog.w("[FunHttpClient|doPost] sent request failed", throwable);

            // 如果发生异常，报告运行期异常
            response.setHttpCode(-1);
            response.setHttpException(throwable);
        } finally {
            // Closes the request streams and the body on both paths, after the status has been
            // read; the connection itself is left open.
            FunIOUtil.close(dos, os, body);
        }

        // Outside the try, so completion runs on both the success and the failure path.
        request.onComplete();
    }

    @Override
    public void doGet(RequestWrapper request) {
        final ResponseWrapper response = request.response;

        try {
            FunLog.d(LOG_URL_FORMAT, "Get", request.realRequest.url());

            // 使用 FunRequest 中的URL信息来创建 URL 对象
            final URL url = new URL(request.realRequest.url());
            // 创建一个 HTTP 连接
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 允许请求超时的时间
            final int timeout = request.realRequest.timeout();
            // 允许连接超时的时间
            conn.setReadTimeout(timeout);
            // The same value in milliseconds is used for both the read and the connect timeout.
            conn.setConnectTimeout(timeout);

            // 使用请求中指定的方法
            conn.setRequestMethod(request.realRequest.method());
            // 设置请求的字符集
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置request头中的accept-encoding字段
            conn.setRequestProperty("accept-encoding", "gzip");
            // 设置request头中的connection字段
            conn.setRequestProperty("connection", "keep-alive");

            // 不使用缓存
            conn.setUseCaches(false);
            // No output is enabled, so getResponseCode below opens the connection and sends the
            // request.
            conn.setInstanceFollowRedirects(true);

            addHeadersToConnection(conn, request.realRequest.headers());

            // The first network I/O for a GET happens here.
            response.setHttpCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setHttpUrlConnection(conn);
        } catch (Exception e) {
            final Exception throwable = checkException(e);
            FunLog.w("[FunHttpClient|doGet] sent request failed", throwable);

            // 出现异常的情况
            response.setHttpCode(-1);
            response.setHttpException(throwable);
        }

        // Outside the try, so completion runs on both the success and the failure path.
        request.onComplete();
    }

    @Override
    public void sendResponseToUIThread(ResponseWrapper response) {
        // ResponseWrapper is a Runnable, so its run, and with it the callback, executes on the
        // main thread.
        mUIHandler.post(response);
    }

    private void addHeadersToConnection(HttpURLConnection conn, FunHeader header) {
        // 添加请求的头信息到 HTTP 链接上
        final int count = header.size();
        for (int i = 0; i < count; ++i) {
            // Runs after the default properties, so a request header with the same name replaces
            // the default.
            conn.setRequestProperty(header.name(i), header.value(i));
        }

        if (count > 0) {
            FunLog.d("[FunHttpClient] Header: ***************\n----->\n{0} \n<-----", header);
        }

        // The default agent is added only when the request header has no value under this exact
        // name.
        if (header.get("User-Agent") == null) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    private Exception checkException(Exception e) {
        // 将未知 host 的异常转译为 FunException 异常
        if (e instanceof UnknownHostException) {
            // The replacement keeps the message and the original cause, but not the
            // UnknownHostException itself.
            return new FunException(e.getMessage(), e.getCause());
        } else {
            return e;
        }
    }
}
