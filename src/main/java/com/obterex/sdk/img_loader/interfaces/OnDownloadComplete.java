/*
 * Listener pairing a Request with the local file its downloaded image was cached to.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

/**
 * 请求的网络图片下载完成回调
 */
public interface OnDownloadComplete {
    void complete(Request request, File cacheFile);
}
