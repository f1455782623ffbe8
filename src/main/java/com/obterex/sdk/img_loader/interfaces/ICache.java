package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/**
 * 磁盘缓存
 */
public interface ICache {
    /**
     * 返回 key 对应的缓存文件(文件不一定存在).
     */
    File get(String key);
}
