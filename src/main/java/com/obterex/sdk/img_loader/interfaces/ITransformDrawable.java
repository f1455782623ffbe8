/*
 * Pluggable last step of an image request, from decoded Bitmap to Drawable; getKey and
 * isCreateBitmap let the loader tell transformed results apart and decide what happens to the
 * source bitmap.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

/**
 * Bitmap 转 Drawable 的变换, 在子线程执行
 */
public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);

    /**
     * 参与内存缓存 key 的计算
     */
    String getKey(Request request);

    /**
     * @return true: 变换生成了新的 bitmap, 传入的 bitmap 可回收
     */
    boolean isCreateBitmap();
}
