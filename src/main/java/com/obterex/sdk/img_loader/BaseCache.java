/*
 * Turns a key into a File without touching the disk. Subclasses supply the directory, and callers
 * must check exists() themselves.
 */
package com.obterex.sdk.img_loader;

import com.obterex.sdk.img_loader.interfaces.ICache;

import java.io.File;

/**
 * 磁盘缓存基类: 每个 key 对应缓存目录下的一个同名文件.
 */
public abstract class BaseCache implements ICache {

    /**
     * 缓存目录
     */
    protected abstract File cacheDir();

    @Override
    public File get(String key) {
        return new File(cacheDir(), key);
    }
}
