/*
 * Ties one request to its ResponseWrapper and to the worker that performs it. run dispatches by
 * method to the worker, which calls onComplete when done. onComplete applies the response
 * interceptor and then delivers the result either through the UI thread or inline on the current
 * thread.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;

public final class RequestWrapper implements Runnable {

    private final IFunRequestWorker requestWorker;
    final FunRequest realRequest;
    final ResponseWrapper response;

    /*package*/
    RequestWrapper(IFunRequestWorker worker, FunRequest request, FunCallback callback) {
        this.requestWorker = worker;
        this.realRequest = request;
        // One response wrapper per request; the callback is null for synchronous calls.
        this.response = new ResponseWrapper(request, callback);
    }

    void onComplete() {
        // The interceptor runs on the worker thread before any hand-off, so finalResponse is set
        // before run reads it.
        response.handleResponseInterceptor();
        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.run();
        }
    }

    FunResponse execute() {
        run();
        // If the method was unsupported, onComplete never ran, so this returns null.
        return response.response();
    }

    @Override
    public void run() {
        // Exact, case-sensitive match: only "POST" and "GET" run. Anything else is logged, and
        // neither completion nor any callback happens.
        switch (realRequest.method()) {
            case "POST":
                requestWorker.doPost(this);
                break;
            case "GET":
                requestWorker.doGet(this);
                break;
            default:
                FunLog.e("[RequestRunnable|run] Unsupported type: {0}", realRequest.method());
                break;
        }
    }
}
