package com.obterex.sdk.img_loader.interfaces;

import java.io.File;
import java.io.OutputStream;

/**
 * 下载器
 */
public interface IDownloader {
    /**
     * 同步下载到输出流, 需在子线程调用.
     *
     * @return true: 下载成功
     */
    boolean download(String path, OutputStream os);

    /**
     * 异步下载到文件, 成功后回调 fileReady.
     */
    void download(String path, File cacheFile, IFileReady fileReady);
}
