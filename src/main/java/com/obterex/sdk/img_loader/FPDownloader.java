/*
 * Downloads image bytes through the SDK's HTTP helper, either synchronously into a stream or
 * asynchronously into a cache file. File downloads write to a temporary file first and rename it
 * only on success. The target file therefore appears only when it is complete.
 */
package com.obterex.sdk.img_loader;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 使用 SDK 自带的 http 客户端下载图片
 */
final class FPDownloader implements IDownloader {

    @Override
    public boolean download(String path, OutputStream os) {
        FunResponse response = null;
        try {
            response = FunHttpHelper.sendSync(new FunRequest.Builder().url(path).get().build());
            // A null or unsuccessful response is logged and gives false without writing anything
            // to os.
            if (response == null || !response.isSuccessful()) {
                FunLog.w("[FPDownloader|download] failed: {0}, {1}", path, response);
                return false;
            }
            // The whole body is held in memory and then written in one call.
            os.write(response.bodyBytes());
            os.flush();
            return true;
        } catch (Exception e) {
            FunLog.w("[FPDownloader|download] failed: " + path, e);
        } finally {
            // The response is closed on every path, including early returns and exceptions.
            FunIOUtil.close(response);
        }
        return false;
    }

    /**
     * 在下载限制器中执行, 成功后在下载线程回调 fileReady, 失败不回调.
     */
    @Override
    public void download(final String path, final File cacheFile, final IFileReady fileReady) {
        // The work runs on ImgLoader's download executor, and fileReady is called on that same
        // thread, not the UI thread.
        ImgLoader.startDownload(() -> {
            if (downloadToFile(path, cacheFile) && fileReady != null) {
                fileReady.onReady(cacheFile, path);
            }
        });
    }

    /**
     * 同步下载到文件: 先写临时文件, 成功后再改名, 不留下不完整的文件.
     */
    static boolean downloadToFile(String path, File file) {
        // The thread id in the name keeps two threads fetching the same target from sharing a temp
        // file, for example "a.png.17.tmp" and "a.png.23.tmp".
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        boolean ok = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            // The download goes through ImgLoader.downloaderImpl(), which may be a different
            // IDownloader from this instance.
            ok = ImgLoader.downloaderImpl().download(path, fos);
        } catch (Exception e) {
            FunLog.w("[FPDownloader|downloadToFile] failed: " + file, e);
        } finally {
            // The stream is closed before the rename, so all bytes are flushed and the handle
            // released.
            FunIOUtil.close(fos);
        }
        // The rename is tried only after a successful download. If the download or the rename
        // fails, the temp file is deleted and false is returned.
        ok = ok && tmp.renameTo(file);
        if (!ok) {
            tmp.delete();
        }
        return ok;
    }
}
