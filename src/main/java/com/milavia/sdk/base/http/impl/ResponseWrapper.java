/*
 * Collects the outcome of one request (status code, message, connection body or exception) into a
 * FunResponse builder. It then turns that into a final response through the request's optional
 * interceptor and delivers it. The worker calls the setters while the request runs;
 * handleResponseInterceptor must come next to set finalResponse, and run comes last. run sends 2xx
 * codes to onResponse and everything else to onFailure, then closes the response.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseBody;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public final class ResponseWrapper implements Runnable {

    private final FunRequest request;
    private final FunCallback callback;

    private final FunResponse.Builder responseBuilder;

    /**
     * These mirror the builder values because run decides success or failure from the fields, not
     * from the built response.
     */
    private int httpCode;
    private String httpMessage;
    private FunHttpException httpException;

    /**
     * Set only by handleResponseInterceptor and read by run and response().
     */
    private FunResponse finalResponse;// 用于拦截器处理完成后的回调对象

    ResponseWrapper(FunRequest request, FunCallback callback) {
        this.request = request;
        this.callback = callback;

        this.responseBuilder = new FunResponse.Builder();
        this.responseBuilder.request(request);
    }

    void setHttpCode(int code) {
        this.httpCode = code;
        this.responseBuilder.httpCode(code);
    }

    void setMessage(String msg) {
        this.httpMessage = msg;
        this.responseBuilder.msg(msg);
    }

    void setHttpUrlConnection(HttpURLConnection conn) {
        // The flag is true for UI-thread delivery and for synchronous calls; asynchronous delivery
        // on the worker thread passes false.
        this.responseBuilder.body(FunResponseBody.create(conn, request.isToUIThread() || callback == null)); // 同步请求(无回调)也先缓存, run() 关闭后仍可读取
    }

    void setHttpException(Exception e) {
        // Only the first exception is kept: if the interceptor throws after a network error, the
        // original exception stays, and only the code and message change.
        if (httpException == null) {
            httpException = new FunHttpException(e);
        }

        // 需要对读取超时的错误信息进行处理
        if (e instanceof SocketTimeoutException) {
            // A timeout sets no server message, so the exception's text becomes the message.
            setMessage(e.getLocalizedMessage());
        }
    }

    /**
     * 用于处理请求完成前最终的拦截器设置
     * 对于回调函数来说，其实就分为响应成功和响应异常两种情况
     * 所以需要用到finalResponse对象
     */
    void handleResponseInterceptor() {

        if (request.responseInterceptor() == null) {
            // With no interceptor, the built response is delivered as is.
            finalResponse = responseBuilder.build();
        } else {
            final FunResponse response = responseBuilder.build();
            try {
                finalResponse = request.responseInterceptor().handleResponse(response);
            } catch (Exception e) {
                FunLog.w("[ResponseRunnable] handle final response error", e);

                // On interceptor failure, code -1 makes run treat the result as a failure. The
                // caller then gets a response that keeps the original body.
                setHttpCode(-1);
                setHttpException(e);
                setMessage("[ResponseWrapper] handle Interceptor failed");
                finalResponse = createResponseInterceptError(response);

                // FunDevTimeException is rethrown after the state is set, so it propagates out of
                // onComplete; other exceptions are swallowed here.
                if (e instanceof FunDevTimeException) {
                    throw e;
                }
            }
        }
    }

    FunResponse response() {
        return finalResponse;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void run() {
        try {
            // The field decides, e.g. 204 goes to onResponse, while 404 or -1 goes to onFailure.
            if (isHttpSuccessful()) {
                if (callback != null) {
                    callback.onResponse(finalResponse);
                }
            } else {
                if (httpException == null) {
                    // A failure without an exception, e.g. an HTTP 500, gets one built from the
                    // server's message.
                    httpException = new FunHttpException(httpMessage);
                }
                // The failure carries the final response, so callers can inspect its code and
                // body.
                httpException.setResponse(finalResponse);
                if (callback != null) {
                    callback.onFailure(httpException);
                }
            }
        } catch (Throwable t) {
            FunLog.w("[ResponseWrapper] handle response error", t);
            // Errors thrown by the callback are logged and swallowed, except FunDevTimeException,
            // which is rethrown after the finally block closes the response.
            if (t instanceof FunDevTimeException) {
                throw t;
            }
        } finally {
            // 注意：这个 close 必须在 onSuccess or onFailed 的结束时进行
            // 否则的话，stream是无法读取数据的
            FunIOUtil.close(finalResponse);
        }
    }

    private boolean isHttpSuccessful() {
        // 2xx 系列基本都是可以接受的http请求
        return httpCode >= 200 && httpCode < 300;
    }

    private FunResponse createResponseInterceptError(FunResponse fpResponse) {
        // Keeps the original request and body and replaces the code and message.
        return new FunResponse.Builder()
                .request(fpResponse.request())
                .httpCode(-1)
                .msg("[ResponseWrapper] handle interceptor failed")
                .body(fpResponse.responseBody())
                .build();
    }
}
