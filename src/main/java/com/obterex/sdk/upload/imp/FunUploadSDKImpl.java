/*
 * Turns local paths or content URIs into upload entries and passes them to FunUploadApi. The work
 * runs in a task given to ThreadUtil.exec, so the caller's list is read after the method has
 * returned. Images go through ImageFactory compression, videos are sent unchanged, and other types
 * are logged and dropped. When nothing is left to send, the listener receives onFail.
 * uploadUriList also supports content URIs: their streams are opened lazily and compressed only
 * when they are too large.
 */
package com.obterex.sdk.upload.imp;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.walle.FileInfo;
import com.milavia.sdk.base.walle.IFileInfo;
import com.milavia.sdk.base.walle.UriFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.api.FunUploadApi;
import com.obterex.sdk.upload.utils.ImageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FunUploadSDKImpl {

    /**
     * Listener may be null for the empty case, but it is passed to api.upload as given.
     */
    public void upload(FunUploadApi api, List<String> filePaths, FunUploadListener listener) {
        ThreadUtil.exec(() -> {
            List<File> mFiles = new ArrayList<>();
            for (String filePath : filePaths) {
                if (MediaFileUtil.isImageFileType(filePath)) {
                    // compressImage returns a path, which may point to a new compressed copy
                    // rather than the original file.
                    mFiles.add(new File(ImageFactory.compressImage(filePath)));
                } else if (MediaFileUtil.isVideoFileType(filePath)) {
                    mFiles.add(new File(filePath));
                } else {
                    FunLog.e("[FunUploadSDKImpl | upload] filePath:" + filePath + " file type error type:" + MediaFileUtil.getFileMineType(filePath));
                }
            }

            if (mFiles.isEmpty()) {
                if (listener != null)
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                return;
            }

            api.upload(mFiles, listener);
        });
    }

    /**
     * 通过 Uri 查询文件路径后上传
     */
    @Deprecated
    public void uploadUri(FunUploadApi api, List<Uri> fileUris, FunUploadListener listener) {
        // Each Uri is turned into a file path by reading the DATA column of a content query, then
        // filtered exactly as in upload.
        ThreadUtil.exec(() -> {
            List<File> mFiles = new ArrayList<>();
            for (Uri fileUri : fileUris) {
                // Only proj[0] is read; both entries name the same column.
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                Cursor actualImageCursor = FunUploadSDK.getInstance().getContext().getContentResolver().query(fileUri, proj, null, null, null);
                actualImageCursor.moveToFirst();
                String filePath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                if (MediaFileUtil.isImageFileType(filePath)) {
                    mFiles.add(new File(ImageFactory.compressImage(filePath)));
                } else if (MediaFileUtil.isVideoFileType(filePath)) {
                    mFiles.add(new File(filePath));
                } else {
                    FunLog.e("[FunUploadSDKImpl | upload] filePath:" + filePath + " file type error type:" + MediaFileUtil.getFileMineType(filePath));
                }
            }

            if (mFiles.isEmpty()) {
                if (listener != null)
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                return;
            }

            api.upload(mFiles, listener);
        });
    }

    public void uploadUriList(FunUploadApi api, List<String> fileUriList, FunUploadListener listener, int uploadTypeFlag) {
        // This check runs on the calling thread and uses the listener without a null check, so
        // listener must be non-null when the list is null or empty.
        if (fileUriList == null || fileUriList.isEmpty()) {
            listener.onFail("list is empty");
            return;
        }

        ThreadUtil.exec(() -> {
            List<IFileInfo> fileInfoList = new ArrayList<>(fileUriList.size());
            FunUploadSDK.Builder builder = FunUploadSDK.getInstance().getBuilder();
            // This provider is stored on each UriFileInfo and called later by the upload API. It
            // opens a new asset descriptor on every call, so the file is read at upload time and
            // not while the list is built.
            IFileInfo.IFileInfoInputStream uiFileInfoInputStream = fileInfo -> {
                long maxSize = builder.maxSize;
                Uri fileUri = ((UriFileInfo) fileInfo).getUri();
                AssetFileDescriptor afd = FunUploadSDK.getInstance().getContext().getContentResolver().openAssetFileDescriptor(fileUri, "r");
                ByteArrayOutputStream baos = null;
                // Compression happens only when maxSize is positive, the type is an image, the
                // stat size exceeds maxSize and the API level is N or higher; otherwise the raw
                // descriptor stream is returned.
                try {
                    // 如果超过最大限制，则压缩
                    if (maxSize > 0 && MediaFileUtil.isImageFileType(fileInfo.getFileType()) && afd.getParcelFileDescriptor().getStatSize() > maxSize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 压缩图片，然后转成流返回
                        Bitmap bitmap = ImageFactory.compressImage(afd);
                        baos = new ByteArrayOutputStream();
                        // Re-encodes the image as JPEG at quality 100 fully in memory, so the
                        // whole image is held as a byte array.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // toByteArray makes a copy, so the returned stream stays valid after baos
                        // is closed in finally.
                        return new ByteArrayInputStream(baos.toByteArray());
                    }
                    return afd.createInputStream();
                } finally {
                    // 使用完关闭，释放内存
                    FunIOUtil.close(baos);
                }
            };
            for (String s : fileUriList) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.startsWith("content://")) {
                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                    Uri fileUri = Uri.parse(s);
                    // A null cursor or a missing column throws inside this block and is caught, so
                    // that entry is skipped and the rest of the list is still processed.
                    try (Cursor actualImageCursor = FunUploadSDK.getInstance().getContext().getContentResolver().query(fileUri, proj, null, null, null)) {
                        actualImageCursor.moveToFirst();
                        String filePath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]));
                        // The display name is the last segment of the resolved path, and the type
                        // is derived from that same path.
                        UriFileInfo fileInfo = new UriFileInfo(fileUri, new File(filePath).getName(), MediaFileUtil.getFileType(filePath));
                        fileInfo.setStream(uiFileInfoInputStream);
                        fileInfoList.add(fileInfo);
                    } catch (Exception e) {
                        // 查询失败的 Uri 直接跳过
                    }
                } else {
                    File file = new File(s);
                    // Paths that do not exist are dropped without a log entry.
                    if (file.exists()) {
                        FileInfo fileInfo;
                        // Here the size limit applies to every file type, not only images. With
                        // maxSize 1,000,000, a file of 1,500,000 bytes is compressed; a maxSize of
                        // 0 turns compression off.
                        if (builder.maxSize > 0 && file.length() > builder.maxSize) {
                            String filePath = file.getAbsolutePath();
                            String compressedPath = ImageFactory.compressImage(filePath);
                            File compressedFile = new File(compressedPath);
                            fileInfo = new FileInfo(compressedFile);
                            // Delete is requested only when compression produced a new path, so
                            // the caller's original file is never marked for deletion.
                            if (!filePath.equals(compressedPath))
                                fileInfo.setNeedDelete(true);
                        } else {
                            fileInfo = new FileInfo(file);
                        }
                        fileInfoList.add(fileInfo);
                    }

                }
            }

            if (fileInfoList.isEmpty()) {
                if (listener != null)
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                return;
            }

            // A flag of 0 selects the overload without a flag; any other value is passed through
            // to the API.
            if (uploadTypeFlag == 0) {
                api.uploadByFileInfo(fileInfoList, listener);
            } else {
                api.uploadByFileInfo(fileInfoList, listener, uploadTypeFlag);
            }
        });
    }

    public void uploadUriList(FunUploadApi api, List<String> fileUriList, FunUploadListener listener) {
        // Uses the default upload type flag 0.
        uploadUriList(api, fileUriList, listener, 0);
    }
}
