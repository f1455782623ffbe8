/*
 * Worker contract that runs wrapped GET or POST requests and passes wrapped responses on to the UI
 * thread.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.impl.RequestWrapper;
import com.milavia.sdk.base.http.impl.ResponseWrapper;

/**
 * 真正执行请求，并把结果送回 UI 线程
 */
public interface IFunRequestWorker {

    void doPost(RequestWrapper request);

    void doGet(RequestWrapper request);

    void sendResponseToUIThread(ResponseWrapper response);
}
