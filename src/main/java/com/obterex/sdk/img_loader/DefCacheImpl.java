/*
 * cacheDir is asked for on every get, so the directory is looked up again from the app context for
 * each key. Nothing is cached.
 */
package com.obterex.sdk.img_loader;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunFileUtil;

import java.io.File;

/**
 * 默认磁盘缓存, 目录为 FunFileUtil.getFilesCacheDir(ctx, "fp_img_loader").
 */
final class DefCacheImpl extends BaseCache {
    private static final String DIR_NAME = "fp_img_loader";

    @Override
    protected File cacheDir() {
        return FunFileUtil.getFilesCacheDir(FunSdk.getAppContext(), DIR_NAME);
    }
}
