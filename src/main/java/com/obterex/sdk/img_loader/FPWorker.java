/*
 * Runs each request in a fixed order: memory cache, then placeholder, then loading on ImgLoader's
 * load executor. Network sources go through the disk cache and download executor before decoding,
 * then transforms are applied, and the result is handed to the UI thread. Decoding and file work
 * happen off the main thread, and every view change is posted with ThreadUtil.runOnUI. Requests
 * that want a File skip bitmap caching and decoding entirely.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * <p>图片加载的执行者</p>
 * 1.内存缓存(memoryCacheKey) -> 2.占位图 -> 3.按来源加载: 网络图片先下载到磁盘缓存(sourceKey),
 * 再用 FPDecoder 按请求尺寸解码 -> 4.变换 -> 5.主线程交给仍以该请求为 tag 的 View; 失败显示 error 图.
 * asFile 请求回调本地文件.
 */
final class FPWorker implements IWorker, OnDownloadComplete {

    /**
     * 解码后的 Bitmap (已做 ITransformBitmap), 最多占用 1/8 的最大内存.
     */
    private final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                // The budget is counted in bytes. For example, a 256 MB heap gives 33554432 bytes,
                // which fits about four 1080x1920 ARGB_8888 bitmaps of 8294400 bytes each.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    @Override
    public void startWork(final Request request) {
        // File-result requests need a File, not a Bitmap, so they never read the memory cache.
        if (!isFileResult(request) && request.isUseMemoryCache()) {
            final Bitmap bitmap = mMemoryCache.get(request.memoryCacheKey());
            if (bitmap != null) {
                // On a hit the cached bitmap is delivered and loading stops, so no placeholder is
                // shown and the source is not opened.
                ThreadUtil.runOnUI(() -> deliver(request, toResult(request, bitmap)));
                return;
            }
        }
        // A resource-id placeholder needs no decoding, so it is posted at once. Other placeholder
        // kinds are decoded later in showPlaceholder.
        if (request.isFromId(request.mPlaceholder)) {
            ThreadUtil.runOnUI(() -> deliver(request, request.mPlaceholder));
        }
        ImgLoader.startLoadImage(() -> load(request));
    }

    /**
     * 网络图片下载完成(已在磁盘缓存中)
     */
    @Override
    public void complete(final Request request, final File cacheFile) {
        // complete is reached from the download thread, so decoding moves back onto the load
        // executor.
        ImgLoader.startLoadImage(() -> {
            try {
                onSourceFile(request, cacheFile);
            } catch (Exception e) {
                FunLog.w("[FPWorker|complete] load failed: " + request, e);
                onFail(request);
            }
        });
    }

    private void load(final Request request) {
        try {
            showPlaceholder(request);
            final String path = request.mImgPath;
            if (request.isFromNet(path)) {
                // The source file is looked up under the request's cache and sourceKey. An
                // existing file is used without any network call.
                final File file = request.cache().get(request.sourceKey());
                if (file.exists()) {
                    onSourceFile(request, file);
                } else {
                    // Registering this worker lets request.downloadComplete route back to
                    // complete(). On a failed download, onFail runs on the download thread.
                    request.setOnDownloadComplete(this);
                    ImgLoader.startDownload(() -> {
                        if (FPDownloader.downloadToFile(path, file)) {
                            request.downloadComplete(file);
                        } else {
                            onFail(request);
                        }
                    });
                }
            } else if (isFileResult(request)) {
                File file = localFile(request);
                if (file != null && file.exists()) {
                    deliverFile(request, file);
                } else {
                    onFail(request);
                }
            } else if (request.isValidSource() || request.mImgUri != null) {
                finish(request, decode(request, source(request)));
            } else {
                onFail(request);
            }
        } catch (Exception e) {
            FunLog.w("[FPWorker|load] load failed: " + request, e);
            onFail(request);
        }
    }

    /**
     * Chooses the decode source in a fixed order: resource id first, then Uri, then the path
     * string.
     */
    private Object source(Request request) {
        if (request.mImgId != null) return request.mImgId;
        if (request.mImgUri != null) return request.mImgUri;
        return request.mImgPath;
    }

    private void onSourceFile(Request request, File file) {
        if (isFileResult(request)) {
            deliverFile(request, file);
        } else {
            finish(request, decode(request, file));
        }
    }

    /**
     * asFile 时的本地文件: sdcard 文件直接使用, assets 与资源 id 复制到磁盘缓存.
     */
    private File localFile(Request request) throws Exception {
        // sdcard paths are returned as they are, even if the file is missing. load checks exists()
        // afterwards.
        final String path = request.mImgPath;
        if (request.isFromFile(path)) {
            return new File(request.toFileName(path));
        }
        InputStream is;
        if (request.isFromAssets(path)) {
            is = FunSdk.getAppContext().getAssets().open(request.toAssetsName(path));
        } else if (request.isValidSource() && request.isFromId(request.mImgId)) {
            is = FunSdk.getAppContext().getResources().openRawResource(request.mImgId);
        } else {
            FunLog.w("[FPWorker|localFile] unsupported source: {0}", request);
            return null;
        }
        // Assets and raw resources are copied under sourceKey. If the file already exists, the
        // copy is skipped and the opened stream is closed unread.
        final File file = request.cache().get(request.sourceKey());
        if (!file.exists()) {
            // A per-thread temp name and a rename keep readers from seeing a half-written copy. If
            // the rename fails, for example because another thread finished first, the temp file
            // is discarded.
            File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(FunIOUtil.toByteArray(is));
            } finally {
                FunIOUtil.close(fos);
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } else {
            FunIOUtil.close(is);
        }
        return file;
    }

    private void showPlaceholder(final Request request) {
        final Object placeholder = request.mPlaceholder;
        // Resource-id placeholders were already posted in startWork, and with no target view there
        // is nothing to show.
        if (placeholder == null || request.isFromId(placeholder) || request.mTargetView == null) {
            return;
        }
        // The placeholder has its own cache key and is cached even when the request turns off the
        // memory cache for its result.
        final String key = request.placeholderKey();
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            bitmap = decode(request, placeholder);
            if (bitmap == null) return;
            mMemoryCache.put(key, bitmap);
        }
        final Bitmap result = bitmap;
        ThreadUtil.runOnUI(() -> deliver(request, result));
    }

    private void finish(final Request request, Bitmap bitmap) {
        if (bitmap == null) {
            onFail(request);
            return;
        }
        // The transform runs before caching, so the memory cache holds the transformed bitmap. A
        // null from the transform is not cached.
        if (request.mTransformBitmap != null) {
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }
        if (request.isUseMemoryCache() && bitmap != null) {
            mMemoryCache.put(request.memoryCacheKey(), bitmap);
        }
        final Object result = toResult(request, bitmap);
        ThreadUtil.runOnUI(() -> deliver(request, result));
    }

    private void onFail(final Request request) {
        FunLog.w("[FPWorker|onFail] load failed: {0}", request);
        final Object error = request.mError;
        // The error image needs a target view. A resource id is passed as it is, and any other
        // error source is decoded on the current thread.
        if (error == null || request.mTargetView == null) return;
        final Object result = request.isFromId(error) ? error : decode(request, error);
        ThreadUtil.runOnUI(() -> deliver(request, result));
    }

    /**
     * 按请求的尺寸与 config 解码. 尺寸为 0 时不缩放.
     *
     * @param src 资源 id | File | Uri | 路径(assets / sdcard)
     */
    private Bitmap decode(Request request, Object src) {
        final Bitmap.Config cfg = request.mBitmapConfig;
        // A size of zero or less becomes Integer.MAX_VALUE, so that side never limits scaling. For
        // example, mWidth 200 and mHeight 0 give a bound of 200 by MAX_VALUE.
        final int w = request.mWidth > 0 ? request.mWidth : Integer.MAX_VALUE;
        final int h = request.mHeight > 0 ? request.mHeight : Integer.MAX_VALUE;
        if (src instanceof Integer) {
            return FPDecoder.decodeFromRes((Integer) src, cfg, w, h);
        }
        if (src instanceof Uri) {
            return FPDecoder.decodeFromUri((Uri) src, cfg, w, h);
        }
        File file = null;
        // Anything that is not an Integer, Uri or File is treated as a String path. A path that is
        // neither assets nor sdcard gives null, which the caller treats as a failure.
        if (request.isFile(src)) {
            file = (File) src;
        } else if (request.isFromAssets((String) src)) {
            return FPDecoder.decodeFromAssets(request.toAssetsName((String) src), cfg, w, h);
        } else if (request.isFromFile((String) src)) {
            file = new File(request.toFileName((String) src));
        }
        if (file == null) return null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Decodes from the file descriptor, and the stream is closed only after decoding ends.
            return FPDecoder.decodeFD(fis.getFD(), cfg, w, h);
        } catch (Exception e) {
            FunLog.w("[FPWorker|decode] open file failed: " + file, e);
        } finally {
            FunIOUtil.close(fis);
        }
        return null;
    }

    /**
     * asDrawable 时转为 Drawable (ITransformDrawable 或 BitmapDrawable), 并处理 autoMirrored.
     */
    private Object toResult(Request request, Bitmap bitmap) {
        if (!request.isAsDrawable()) {
            return bitmap;
        }
        Drawable drawable;
        if (request.mTransformDrawable != null) {
            drawable = request.mTransformDrawable.transform(request, bitmap);
            // When the drawable transform makes its own bitmap, the source is recycled only if it
            // is not cached. A cached bitmap must stay usable for later hits.
            if (request.mTransformDrawable.isCreateBitmap() && !request.isUseMemoryCache()) {
                bitmap.recycle();
            }
        } else {
            drawable = new BitmapDrawable(FunSdk.getAppContext().getResources(), bitmap);
        }
        if (request.mAutoMirrored && drawable != null) {
            drawable.setAutoMirrored(true);
        }
        return drawable;
    }

    /**
     * Setting a fileReady callback alone makes a request file-based, even without asFile.
     */
    private boolean isFileResult(Request request) {
        return request.isAsFile() || request.mFileReady != null;
    }

    private void deliverFile(final Request request, final File file) {
        ThreadUtil.runOnUI(() -> request.onFileReady(file));
    }

    /**
     * 主线程: 只交给仍以该请求为 tag 的 View. ImageView 设置图片, 其它 View 设置背景.
     *
     * @param img Bitmap | Drawable | 资源 id
     */
    private void deliver(Request request, Object img) {
        final View view = request.mTargetView;
        // Reference equality with the tag drops results for a view that has since been given
        // another request, such as a reused list row.
        if (view == null || img == null || view.getTag() != request) {
            return;
        }
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (img instanceof Bitmap) {
                iv.setImageBitmap((Bitmap) img);
            } else if (img instanceof Drawable) {
                iv.setImageDrawable((Drawable) img);
            } else {
                // Anything that is neither a Bitmap nor a Drawable is treated as a resource id.
                iv.setImageResource((Integer) img);
            }
        } else {
            if (img instanceof Bitmap) {
                // Views other than ImageView get the bitmap wrapped as their background drawable.
                view.setBackground(new BitmapDrawable(view.getResources(), (Bitmap) img));
            } else if (img instanceof Drawable) {
                view.setBackground((Drawable) img);
            } else {
                view.setBackgroundResource((Integer) img);
            }
        }
    }
}
