/*
 * Lets callers treat a local File and a Uri the same way. Because it is Closeable it can be used
 * in try-with-resources. IFileInfoInputStream supplies the content when an implementation cannot
 * open it by itself.
 */
package com.milavia.sdk.base.walle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 待上传的文件信息（本地文件或 Uri）
 */
public interface IFileInfo extends Closeable {

    String getName();

    /**
     * 文件类型，即 MediaFileUtil.getFileType 的结果
     */
    String getFileType();

    String getMimeType();

    String getStringPath();

    InputStream openInputStream() throws IOException;

    /**
     * 按需打开文件内容的流
     */
    interface IFileInfoInputStream {
        InputStream openInputStream(IFileInfo fileInfo) throws IOException;
    }
}
