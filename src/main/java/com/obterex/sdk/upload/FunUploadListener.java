/*
 * Listener for an upload's outcome; a failure carries only a message, with no error code.
 */
package com.obterex.sdk.upload;

import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.List;

/**
 * 上传结果回调
 */
public interface FunUploadListener {

    /** 上传成功，返回服务端给出的文件列表 */
    void onComplete(List<FPUploadFile> files);

    void onFail(String msg);
}
