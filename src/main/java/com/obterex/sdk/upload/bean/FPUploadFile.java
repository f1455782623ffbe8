/*
 * Immutable value holding one uploaded file as the server described it. All three fields are fixed
 * at construction and may be null, since nothing checks them.
 */
package com.obterex.sdk.upload.bean;

/**
 * 服务端返回的已上传文件：file_name, file_type, url
 */
public class FPUploadFile {
    private final String fileName;
    private final String fileType;
    private final String url;

    public FPUploadFile(String fileName, String fileType, String url) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Debug form, e.g. FPUploadFile{fileName='a', fileType='png', url='u'}.
        return "FPUploadFile{fileName='" + fileName + "', fileType='" + fileType + "', url='" + url + "'}";
    }
}
