/*
 * Decodes bitmaps from a file descriptor, an asset, a resource id or a content Uri, each in two
 * passes. A bounds-only decode fills outWidth/outHeight, calInSampleSize turns those and the
 * requested size into a subsampling factor, and a second decode produces the scaled bitmap.
 * Failures are logged and reported as null rather than thrown. It also grabs a frame from a video
 * and wraps a bitmap in a NinePatchDrawable built from caller-supplied stretch divisions.
 */
package com.obterex.sdk.img_loader;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FPDecoder {
    /**
     * The same descriptor is decoded twice: first with inJustDecodeBounds set so only the
     * dimensions are read, then for real with the computed inSampleSize. Any exception from either
     * pass yields null.
     */
    @Nullable
    public static Bitmap decodeFD(@NonNull FileDescriptor fd, @NonNull Bitmap.Config cfg
            , int dstWidth, int dstHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = calInSampleSize(options, dstWidth, dstHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception err) {
            FunLog.w("[Decoder|decodeFD] decode failed", err);
        }
        return null;
    }

    /**
     * An empty or null name returns null before any stream is opened. An asset stream is read once
     * by the bounds pass, so the second decode either rewinds a marked stream or reads a second,
     * freshly opened one. Both streams are closed in finally, whichever was used.
     */
    @Nullable
    public static Bitmap decodeFromAssets(@NonNull String fileName, @NonNull Bitmap.Config cfg
            , int dstWidth, int dstHeight) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream fis = null;
        InputStream fis2 = null;
        try {
            fis = FunSdk.getAppContext().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            if (fis.markSupported()) {
                // The read limit is the whole remaining length, so reset() can return to the start
                // after the bounds pass has consumed the header.
                fis.mark(fis.available());
            } else {
                fis2 = FunSdk.getAppContext().getAssets().open(fileName);
            }
            BitmapFactory.decodeStream(fis, null, options);
            options.inSampleSize = calInSampleSize(options, dstWidth, dstHeight);
            // The config is set only here because it matters only for the real decode, not the
            // bounds pass.
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = false;
            if (fis.markSupported()) {
                fis.reset();
                bitmap = BitmapFactory.decodeStream(fis, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(fis2, null, options);
            }
        } catch (Exception err) {
            FunLog.w("[Decoder|decodeFromAssets] decode stream failed", err);
        } finally {
            FunIOUtil.close(fis, fis2);
        }
        return bitmap;
    }

    /**
     * Resource id 0 is rejected up front with null. Otherwise the resource is decoded twice as in
     * decodeFD, and any decode error is logged and returns null.
     */
    @Nullable
    public static Bitmap decodeFromRes(int resId, Bitmap.Config cfg
            , int dstWidth, int dstHeight) {
        if (resId == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Resources res = FunSdk.getAppContext().getResources();
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calInSampleSize(options, dstWidth, dstHeight);
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception err) {
            FunLog.w("[Decoder|decodeFromRes] decode failed", err);
        }
        return null;
    }

    /**
     * Takes the frame chosen by getFrameAtTime() with no time argument. On any failure the stack
     * trace is printed and null is returned. The retriever is closed in finally on both paths.
     */
    public static Bitmap decodeVideoFromUri(Uri uri) {
        Bitmap result = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(FunSdk.getAppContext(), uri);
            result = mmr.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as the Uri variant but reads the video from a local path string.
     */
    public static Bitmap decodeVideoFromUri(String filePath) {
        Bitmap result = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            result = mmr.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * openFileDescriptor may return null, which is logged and returned as null. The descriptor is
     * closed in finally only after decodeFD has returned, so it stays open through both decode
     * passes.
     */
    @Nullable
    public static Bitmap decodeFromUri(Uri uri, Bitmap.Config cfg, int dstWidth, int dstHeight) {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = FunSdk.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> pfd is null");
                return null;
            }
            return decodeFD(pfd.getFileDescriptor(), cfg, dstWidth, dstHeight);
        } catch (Exception err) {
            FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> decode failed", err);
        } finally {
            FunIOUtil.close(pfd);
        }
        return null;
    }

    /**
     * The fixed 32 bytes are the four header bytes, two ints, four padding ints and one more int.
     * Then come one int per x and y division and nine color ints, matching the 0x09 count byte;
     * byte order is native. With null padding, zeros are written and an empty Rect is passed to
     * the drawable.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Drawable to9Patch(Resources res, Bitmap bitmap, int[] xs, int[] ys, Rect padding) {
        // chunk: header, two unused ints, padding, one unused int, x divs, y divs, 9 colors
        ByteBuffer chunk = ByteBuffer.allocate(32 + xs.length * 4 + ys.length * 4 + 9 * 4).
                order(ByteOrder.nativeOrder()).
                put((byte) 0x01).
                put((byte) xs.length).
                put((byte) ys.length).
                put((byte) 0x09).
                putInt(0).putInt(0);
        if (padding == null) {
            chunk.putInt(0).putInt(0).putInt(0).putInt(0);//padding 4个
            padding = new Rect(0, 0, 0, 0);//内容区域物理坐标
        } else {
            chunk.putInt(padding.left).putInt(padding.right).//padding
                    putInt(padding.top).putInt(padding.bottom);
        }
        chunk.putInt(0);
        for (int x : xs) {
            chunk.putInt(x);
        }
        for (int y : ys) {
            chunk.putInt(y);
        }
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }

        byte[] resultSize = chunk.array();
        return new NinePatchDrawable(res, bitmap, resultSize, padding, null);
    }

    /**
     * Returns 1 when the image already fits both dimensions; otherwise it returns the smaller of
     * the width and height ratios, truncated to int. For a 1000x600 image and a 200x200 target,
     * the ratios are 5.0 and 3.0, so the result is 3 and neither side is divided below the target
     * (333x200). If the bounds pass failed, the sizes are -1 and the result stays 1.
     */
    private static int calInSampleSize(BitmapFactory.Options options
            , int dstWidth, int dstHeight) {
        int sampleSize = 1;
        final int width = options.outWidth;
        final int height = options.outHeight;
        if (width > dstWidth || height > dstHeight) {
            sampleSize = (int) Math.min(
                    width / (float) dstWidth,
                    height / (float) dstHeight
            );
        }
        return sampleSize;
    }
}
