/*
 * Describes content behind a Uri, using a name and type given by the caller. The MIME type comes
 * from that type through MediaFileUtil. The bytes are read through an IFileInfoInputStream set
 * from outside.
 */
package com.milavia.sdk.base.walle;

import android.net.Uri;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uri 指向的文件，内容由 setStream 设置的 IFileInfoInputStream 打开
 */
public class UriFileInfo implements IFileInfo {

    private final Uri uri;

    private final String name;

    private final String fileType;

    private IFileInfoInputStream stream;

    /**
     * fileType may be an extension in any case, because getMimeType passes it through getFileType:
     * "JPG" becomes "jpg" and maps to image/jpeg. getFileType on this class returns it unchanged.
     */
    public UriFileInfo(Uri uri, String name, String fileType) {
        this.uri = uri;
        this.name = name;
        this.fileType = fileType;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Must be set before openInputStream is called, because that method hands this object to the
     * opener.
     */
    public void setStream(IFileInfoInputStream stream) {
        this.stream = stream;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFileType() {
        return fileType;
    }

    @Override
    public String getMimeType() {
        return MediaFileUtil.getFileMineType(fileType);
    }

    @Override
    public String getStringPath() {
        return uri.toString();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return stream.openInputStream(this);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "UriFileInfo{" + uri + '}';
    }
}
