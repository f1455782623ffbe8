/*
 * Static entry point of the image loader. load() wraps a path, content Uri or resource id in a
 * Request, and download() fetches a resource into a stream or a cache file through the shared
 * FPDownloader. A single instance, created in the static block right after the version is logged,
 * owns the downloader and two task limiters. Package-level helpers queue image-loading work and
 * download work on separate limiters.
 */
package com.obterex.sdk.img_loader;

import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;

import java.io.File;
import java.io.OutputStream;

/**
 * <p>图片加载类</p>
 * <p>支持来源: assets | 网络 | sdcard | content uri | resource id</p>
 *
 * <p>
 * 使用说明:
 * 1.图片加载务必在Activity/Fragment生命周期可用时调用.
 * 2.其它情况可使用 @link{download} 方法进行资源文件的下载.
 * 3.具体图片加载方法请参考@link{Request}说明.
 */
public final class ImgLoader {
    private static final ImgLoader INSTANCE;

    static {
        FunLog.logVersion("fp.img-loader"
                , BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
        INSTANCE = new ImgLoader();
    }

    @MainThread
    public static Request load(String path) {
        if (path != null && path.startsWith("content://")) {
            return new Request(Uri.parse(path));
        } else {
            return new Request(path);
        }
    }

    @MainThread
    public static Request load(int resId) {
        return new Request(resId);
    }

    /**
     * Blocking call that writes the resource into os and returns the downloader's success flag;
     * the other overload reports through fileReady instead.
     */
    @WorkerThread
    public static boolean download(String path, OutputStream os) {
        return INSTANCE.mDownloader.download(path, os);
    }

    public static void download(String path, File cacheFile, IFileReady fileReady) {
        INSTANCE.mDownloader.download(path, cacheFile, fileReady);
    }

    private ImgLoader() {
    }

    private final FunTaskLimiter mTaskLimiter;
    private final FunTaskLimiter mDownloadTaskLimiter;
    private final IDownloader mDownloader;

    {
        // Both limiters are built with the same argument 3 over the shared ThreadUtil executor, so
        // loading and downloading are queued independently of each other.
        mTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        mDownloadTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        mDownloader = new FPDownloader();
    }

    static void startLoadImage(@NonNull Runnable runnable) {
        INSTANCE.mTaskLimiter.exec(runnable);
    }

    static IDownloader downloaderImpl() {
        return INSTANCE.mDownloader;
    }

    static void startDownload(@NonNull Runnable runnable) {
        INSTANCE.mDownloadTaskLimiter.exec(runnable);
    }
}
