/*
 * Entry point through which an image Request is handed over to be carried out.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

/**
 * 执行图片加载请求
 */
public interface IWorker {
    void startWork(Request request);
}
