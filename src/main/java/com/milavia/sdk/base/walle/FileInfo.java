/*
 * Wraps a local File as an IFileInfo. Name, type and MIME type all come from the file's path.
 */
package com.milavia.sdk.base.walle;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件；needDelete 为 true 时（压缩后的临时文件）close 时删除该文件
 */
public class FileInfo implements IFileInfo {

    private final File file;

    private boolean needDelete;

    public FileInfo(File file) {
        this.file = file;
    }

    /**
     * needDelete is false by default, so close keeps the file unless this is set.
     */
    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getFileType() {
        return MediaFileUtil.getFileType(file.getPath());
    }

    @Override
    public String getMimeType() {
        return MediaFileUtil.getFileMineType(file.getPath());
    }

    @Override
    public String getStringPath() {
        return file.getAbsolutePath();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call opens a new stream that the caller must close. Closing this FileInfo does not
        // close that stream.
        return new FileInputStream(file);
    }

    @Override
    public void close() {
        // After the file has been deleted here, openInputStream throws FileNotFoundException.
        if (needDelete) {
            file.delete();
        }
    }

    @Override
    public String toString() {
        return "FileInfo{" + file.getAbsolutePath() + '}';
    }
}
