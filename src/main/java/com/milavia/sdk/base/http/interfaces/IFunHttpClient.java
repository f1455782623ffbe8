/*
 * Client contract: it is given an executor at setup and runs requests either asynchronously with a
 * callback or synchronously, returning the response.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

import java.util.concurrent.ExecutorService;

/**
 * 网络请求客户端
 */
public interface IFunHttpClient {

    void initClient(ExecutorService executor);

    void call(FunRequest request, FunCallback callback);

    FunResponse callSync(FunRequest request);
}
