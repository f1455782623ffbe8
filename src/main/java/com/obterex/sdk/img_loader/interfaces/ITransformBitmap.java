/*
 * FPWorker calls transform after decoding and before memory caching, so the cache holds the
 * transformed bitmap. A null return is not cached.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

/**
 * Bitmap 变换, 在子线程执行
 */
public interface ITransformBitmap {
    Bitmap transform(Request request, Bitmap bitmap);

    /**
     * 参与内存缓存 key 的计算
     */
    String getKey(Request request);
}
