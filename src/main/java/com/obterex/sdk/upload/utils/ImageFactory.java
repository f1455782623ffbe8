/*
 * Shrinks images before upload and decodes bitmaps at a reduced size. Every path uses the same
 * two-pass decode: a bounds-only pass reads width and height, a power-of-two inSampleSize is
 * chosen from them, and the real decode runs with it. compressImage(String) then lowers the JPEG
 * quality step by step and writes the result to a new cache file. The other two methods return the
 * decoded Bitmap, and recycling it is left to the caller.
 */
package com.obterex.sdk.upload.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunFileUtil;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.obterex.sdk.upload.FunUploadSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩：先按边长采样缩小，再降低 JPEG 质量直到不超过 maxSize
 */
public final class ImageFactory {

    /** 采样后最长边不超过该值 */
    private static final int MAX_SIDE = 1280;

    /**
     * @return 压缩后副本的路径；不是图片、不超过 maxSize 或压缩失败时返回原路径
     */
    public static String compressImage(String filePath) {
        File src = new File(filePath);
        FunUploadSDK.Builder builder = FunUploadSDK.getInstance().getBuilder();
        // With no builder yet, the default from a freshly made Builder is used.
        long maxSize = builder != null ? builder.maxSize : new FunUploadSDK.Builder().maxSize;
        // A non-positive maxSize turns compression off; non-images and files already within
        // maxSize come back as the same path, so callers can't assume the result is a JPEG copy.
        if (!MediaFileUtil.isImageFileType(filePath) || maxSize <= 0 || src.length() <= maxSize) {
            return filePath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Null when decoding fails; the original path is returned and nothing is written.
        if (bitmap == null) {
            return filePath;
        }
        FileOutputStream fos = null;
        try {
            byte[] bytes;
            // Quality goes 90, 80, … down to 20 and stops at the first output within maxSize;
            // after the attempt at 20 quality becomes 10, the loop ends, and that last output is
            // kept even if it is still too large.
            int quality = 90;
            do {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                bytes = baos.toByteArray();
                quality -= 10;
            } while (bytes.length > maxSize && quality > 10);

            String name = src.getName();
            int dot = name.lastIndexOf('.');
            File dir = FunFileUtil.getFilesCacheDir(FunUploadSDK.getInstance().getContext(), "fp_upload");
            // The millisecond prefix keeps repeated compressions of one name apart, and the
            // extension becomes .jpg because the bytes are JPEG: photo.png becomes
            // <millis>_photo.jpg, while a name like .png, with dot at 0, keeps its whole name.
            File out = new File(dir, System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            fos = new FileOutputStream(out);
            fos.write(bytes);
            return out.getAbsolutePath();
        } catch (Exception e) {
            FunLog.w("[ImageFactory|compressImage] compress failed: " + filePath, e);
            return filePath;
        } finally {
            FunIOUtil.close(fos);
            // Recycled on every path once decoded, success or failure; fos is still null here if
            // the quality loop or the directory lookup threw.
            bitmap.recycle();
        }
    }

    /**
     * 按边长采样解码；解码失败返回 null
     */
    public static Bitmap compressImage(AssetFileDescriptor afd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // An AssetFileDescriptor can point into a larger file, so the shared descriptor is
            // moved to the asset's start offset before either decode reads from it.
            new FileInputStream(afd.getFileDescriptor()).getChannel().position(afd.getStartOffset());
        } catch (IOException e) {
            FunLog.w("[ImageFactory|compressImage] seek failed", e);
            return null;
        }
        // decodeFileDescriptor 不改变描述符位置，可再次解码
        BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
        // Same rule as the path version: the longest side ends at most MAX_SIDE.
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        // Null when decoding fails; the caller owns the returned Bitmap.
        return BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
    }

    /**
     * 按目标宽高采样解码（inSampleSize 取不小于目标尺寸的最大 2 的幂）；解码失败返回 null
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while the next halving still meets both targets, so neither side falls below the
        // request. For a 4000x3000 image with a 1000x1000 target, sample 2 gives 2000x1500, while
        // sample 4 would give 1000x750, which is too short, so the decode uses 2.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Smallest power of two that brings the longer side to MAX_SIDE or less: 4000 goes 4000, 2000,
     * 1000 and gives 4, while 1280 exactly gives 1.
     */
    private static int sampleSize(BitmapFactory.Options bounds) {
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
