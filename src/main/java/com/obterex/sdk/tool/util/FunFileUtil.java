/*
 * File-system and media helpers for Android. getFilesCacheDir picks an app-specific folder on
 * external storage when it is mounted and internal storage otherwise. createOrExistsFile builds on
 * createOrExistsDir, so copyFile can write to a path whose parent folders may not exist yet.
 * saveImageToSystemAlbum exports an image to DCIM. Below Android 10 it copies the file with
 * copyFile and asks the media scanner to index it. From Android 10 on, it inserts a pending
 * MediaStore row, writes the bytes into it and then clears the pending flag. bytesToImageFile
 * writes a byte array to one fixed file, and closeIO closes the streams used by the copy paths.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obterex.sdk.tool.log.FunLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FunFileUtil {

    /**
     * 524288 bytes is 512 KB, used both as the copy array size and as the BufferedOutputStream
     * buffer size.
     */
    private static final int sBufferSize = 524288;

    /**
     * mContext must be non-null, because only the IOException from open is caught. A read failure
     * inside readString yields partial or empty text rather than this method's empty string.
     */
    public static String getAssetsFileContent(Context mContext, String filePath) {
        try {
            return FPIOUtil.readString(mContext.getAssets().open(filePath));
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
            return "";
        }
    }

    /**
     * Deletes files recursively but leaves every directory in place, including folder itself.
     * listFiles returns null when folder is missing, is not a directory or cannot be read; an
     * empty directory gives a zero-length array, so the loop does nothing.
     */
    public static void deleteFolder(File folder) {
        try {
            File[] files = folder.listFiles();
            if (files == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", folder);
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    if (!file.delete()) {
                        FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file);
                    }
                }
            }
        } catch (Throwable e) {
            // Any error, including a null folder, is logged and stops the walk at this level only,
            // since each recursive call has its own try.
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
        }

    }

    /**
     * Uses the app-specific external directory when storage is mounted, otherwise filesDir/dir.
     * getExternalFilesDir can return null, which is passed back. The mkdirs result is ignored, so
     * the directory may still not exist.
     */
    public static File getFilesCacheDir(Context context, String dir) {
        File result;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result = context.getExternalFilesDir(dir);
        } else {
            result = new File(context.getFilesDir(), dir);
        }
        if (result != null) {
            if (!result.exists() || !result.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                result.mkdirs();
            }
        }
        return result;
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}：存在或创建成功<br>{@code false}：不存在或创建失败
     */
    public static boolean createOrExistsDir(final File file) {
        // Returns false for null, and for an existing plain file at that path, because isDirectory
        // is then false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * 创建文件 如果文件存在 则成功
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回true，是目录则返回false
        if (file.exists()) return file.isFile();
        // A bare name with no parent gives a null parent, so createOrExistsDir returns false and
        // no file is created.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            // Returns false if the file appeared after the exists check, for example when another
            // thread created it.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The destination is created before copying, and an existing destination is overwritten from
     * the start. Any exception, such as a missing source file, gives false.
     */
    public static boolean copyFile(File sourceFile, File desFile) {
        if (!createOrExistsFile(desFile)) {
            return false;
        }

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(desFile), sBufferSize);
            byte[] buffer = new byte[sBufferSize];
            int len;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
            }

            // Flushing inside the try means an error on the last buffered bytes returns false,
            // instead of surfacing only as a closeIO log line.
            bufferedOutputStream.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FunFileUtil.closeIO(bufferedInputStream, bufferedOutputStream);
        }
    }

    /**
     * Indexes one path with the MIME type always given as image/jpeg, whatever the file holds; the
     * client receives the connection and completion callbacks.
     */
    public static void scanFileToSystemDcim(Context ctx, File file, MediaScannerConnection.MediaScannerConnectionClient client) {
        MediaScannerConnection.scanFile(ctx, new String[]{file.getPath()}, new String[]{"image/jpeg"}, client);
    }

    public static boolean saveImageToSystemAlbum(Activity activity, File imageFile) {

        // Built once and used as the file name or the display name, for example
        // <package>-<millis>.jpg.
        String pictureName = createPictureName(activity);

        // Below API 29 the file is written directly into the public DCIM folder; from API 29 on,
        // the write goes through MediaStore instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //<29

            File mDirDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File desFile = new File(mDirDcim, pictureName);
            boolean result = copyFile(imageFile, desFile);
            if (result) {
                // Scanning runs only after a successful copy. The client ignores both callbacks,
                // so the method returns without waiting for the scan.
                scanFileToSystemDcim(activity, desFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
            return result;
        }


        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri external;
        // Picks the external images collection when storage is mounted, otherwise the internal
        // one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        // RELATIVE_PATH and IS_PENDING need API 29, which the early return above guarantees.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        //If set to 1, then this pending item is considered to be still pending and invisible to other applications.
        //If set to 0, which is the default, then this pending item is not considered to be pending.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        // A null URI means no row was created, so nothing has to be deleted.
        Uri insertUri = activity.getContentResolver().insert(external, values);
        if (insertUri == null) {
            return false;
        }
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            fileInputStream = new FileInputStream(imageFile);
            // If openOutputStream returns null, the first write throws inside the try, and the
            // catch deletes the pending row.
            outputStream = activity.getContentResolver().openOutputStream(insertUri);
            byte[] buffer = new byte[sBufferSize];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

            // values is reused. Clearing it drops the name, type and path, so the update only sets
            // IS_PENDING to 0, which makes the image visible to other apps.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            activity.getContentResolver().update(insertUri, values, null, null);
            return true;
        } catch (Exception e) {
            // 如果期间数据读取失败，目标Url需要将其删除
            activity.getContentResolver().delete(insertUri, null, null);
            return false;
        } finally {
            FunFileUtil.closeIO(fileInputStream, outputStream);
        }

    }

    /**
     * Always writes to filesDir/share/1.png, replacing the previous content on each call. It is
     * synchronized on the class, so calls in this process do not interleave. Returns null when the
     * context is null or the share directory cannot be created; after a write error the File is
     * still returned.
     */
    public static synchronized File bytesToImageFile(Context context, byte[] content) {
        File file = null;
        try {
            // 获取存储路径
            String path = context.getFilesDir() + "/share/";
            String fileName = "1.png";
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir is enough here because getFilesDir has already created the parent.
                if (!dir.mkdir()) {
                    return null;
                }
            }
            // 将byte数组写入文件
            file = new File(path + fileName);
            FileOutputStream ops = new FileOutputStream(file);
            ops.write(content, 0, content.length);
            ops.flush();
            ops.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 通过包名和时间生成图片文件名称
     */
    public static String createPictureName(Context context) {
        // Two calls in the same millisecond produce the same name.
        String timestamp = String.valueOf(System.currentTimeMillis());
        return context.getPackageName() + "-" + timestamp + ".jpg";
    }


    /**
     * Closes the streams in argument order and skips null entries; an IOException is logged rather
     * than thrown.
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunFileUtil|closeIO]==> close stream failed", e);
        }
    }

}
