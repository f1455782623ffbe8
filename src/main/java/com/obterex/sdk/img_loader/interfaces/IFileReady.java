package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/**
 * 文件就绪回调
 */
public interface IFileReady {
    /**
     * @param file 本地文件
     * @param path 请求的图片地址
     */
    void onReady(File file, String path);
}
