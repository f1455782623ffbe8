/*
 * Describes one image load and carries it to the worker. The source is a path, a content Uri or a
 * resource id, and chained setters record target size, result type, placeholder and error images,
 * bitmap config, transforms and caching. into(View) or into(IFileReady) leads to submit(), which
 * validates the result type and hands the request to the single shared FPWorker. Package-private
 * fields and helpers expose source classification, cache keys and completion callbacks to the rest
 * of the package.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.img_loader.interfaces.ICache;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;

public final class Request {
    /**
     * mCallbackType starts at 0, so a request yields a bitmap unless asDrawable, asFile,
     * autoMirrored or transformDrawable changes it.
     */
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;

    /**
     * Shared by every request that has no disk cache of its own; see cache().
     */
    final static DefCacheImpl DEF_CACHE = new DefCacheImpl();
    final static IWorker WORKER = new FPWorker();

    final Integer mImgId;
    final String mImgPath;//network、sdcard、assets
    final Uri mImgUri;
    /**
     * Target size in pixels; 0 means unset, in which case into(View) derives it from the view.
     */
    int mWidth, mHeight;
    Object mPlaceholder, mError;
    Bitmap.Config mBitmapConfig;
    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    String mCustomKey;
    boolean mAutoMirrored;
    ICache mDiskCache;
    private int mCallbackType;
    private boolean mUseMemoryCache;
    /**
     * md5 of the fields joined in memoryCacheKey(), filled on first use.
     */
    private String mMemoryCacheKey;

    View mTargetView;
    IFileReady mFileReady;
    private OnDownloadComplete mDownloadCompleteCallback;

    public Request(@NonNull String img) {
        mImgPath = img;//file | http | android_asset | data
        mImgId = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
        mImgUri = null;
    }

    /**
     * Unlike the other constructors, this leaves mBitmapConfig null until config() is called.
     */
    public Request(@NonNull Uri uri) {
        mImgUri = uri;
        mImgPath = null;
        mImgId = null;
    }

    public Request(@DrawableRes int imgId) {
        mImgId = imgId;
        mImgPath = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
        mImgUri = null;
    }

    public Request size(int wh) {
        mHeight = wh;
        mWidth = wh;
        return this;
    }

    public Request size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public Request asFile() {
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request placeholder(@NonNull String placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(@NonNull File placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(@DrawableRes Integer placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    /**
     * Forces the drawable type because submit() rejects auto-mirroring with any other type.
     */
    public Request autoMirrored() {
        mAutoMirrored = true;
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request error(@NonNull String placeholder) {
        mError = placeholder;
        return this;
    }

    public Request error(@NonNull File placeholder) {
        mError = placeholder;
        return this;
    }

    public Request error(@DrawableRes Integer placeholder) {
        mError = placeholder;
        return this;
    }

    public Request config(@NonNull Bitmap.Config config) {
        mBitmapConfig = config;
        return this;
    }

    public Request useMemoryCache() {
        mUseMemoryCache = true;
        return this;
    }

    public Request setCustomKey(@NonNull String customKey) {
        mCustomKey = customKey;
        return this;
    }

    public Request setDiskCache(@NonNull BaseCache cache) {
        mDiskCache = cache;
        return this;
    }

    public Request transformBitmap(ITransformBitmap transformBitmap) {
        mTransformBitmap = transformBitmap;
        return this;
    }


    /**
     * Also switches to the drawable type; calling asBitmap() or asFile() afterwards makes submit()
     * throw.
     */
    public Request transformDrawable(ITransformDrawable transformDrawable) {
        mTransformDrawable = transformDrawable;
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * Size is resolved in this order: an explicit size(), the view's measured size, positive
     * layout-param sizes, and otherwise a post() that reads the size once the view's queued work
     * runs. Padding is removed from whichever size is chosen. The view's tag is set to this
     * request, so it refers to the latest request made for that view.
     */
    @MainThread
    public void into(View targetView) {
        if (targetView == null) return;
        mTargetView = targetView;
        targetView.setTag(this);
        final int pw = targetView.getPaddingLeft() + targetView.getPaddingRight();
        final int ph = targetView.getPaddingTop() + targetView.getPaddingBottom();
        if (mWidth > 0 && mHeight > 0) {//用户主动设置了尺寸
            checkAndCalPaddingImpact(pw, ph);
            submit();
        } else if (targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            mWidth = targetView.getWidth();
            mHeight = targetView.getHeight();
            checkAndCalPaddingImpact(pw, ph);
            submit();
        } else if (isParamsValid(targetView.getLayoutParams())) {
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            int width = params.width;
            int height = params.height;
            if (width > 0 && height > 0) {
                mWidth = width;
                mHeight = height;
                checkAndCalPaddingImpact(pw, ph);
                submit();
            } else {
                postCalWidthHeightAndStartLoad(pw, ph);
            }
        } else {
            postCalWidthHeightAndStartLoad(pw, ph);
        }
    }

    /**
     * No view is involved, so the size stays whatever size() set, 0 by default.
     */
    public void into(IFileReady fileReady) {
        mFileReady = fileReady;
        submit();
    }

    /**
     * Both checks throw IllegalArgumentException before anything is queued, e.g. for
     * transformDrawable(t).asBitmap().submit().
     */
    public void submit() {
        checkAsDrawable();
        checkAutoMirrored();
        WORKER.startWork(this);
    }

    /**
     * Joins custom key, path, id, Uri, size, placeholder, error and any transform keys with '&'
     * (unset values appear as "null") and hashes the result with md5. The same source at 100*100
     * and 200*200 therefore gets different keys. The value is kept after the first call, so
     * setters called later do not change it.
     */
    public String memoryCacheKey() {
        if (mMemoryCacheKey == null) {
            StringBuilder str = new StringBuilder(512);
            str.append(mCustomKey).append('&').append(mImgPath)
                    .append('&').append(mImgId)
                    .append('&').append(mImgUri).append('&').append(mWidth).append('*').append(mHeight)
                    .append('&').append(mPlaceholder).append('&').append(mError);
            if (mTransformBitmap != null) {
                str.append('&').append(mTransformBitmap.getKey(this));
            }
            if (mTransformDrawable != null) {
                str.append('&').append(mTransformDrawable.getKey(this));
            }
            mMemoryCacheKey = FunEncrypt.md5(str.toString());
        }
        return mMemoryCacheKey;
    }

    /**
     * Example: a 200x100 target with 20 px horizontal and 10 px vertical padding becomes 180x90.
     * If either side is not larger than its padding, the size is kept unchanged.
     */
    private void checkAndCalPaddingImpact(int pw, int ph) {
        if (mWidth > pw && mHeight > ph) {
            mWidth -= pw;
            mHeight -= ph;
        }
    }

    /**
     * The size is read only when the posted runnable runs; if mTargetView was never set, nothing
     * is posted and the request is not submitted.
     */
    private void postCalWidthHeightAndStartLoad(final int pw, final int ph) {
        if (mTargetView != null) {
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(pw, ph);
                submit();
            });
        }
    }

    private boolean isParamsValid(ViewGroup.LayoutParams params) {
        return params != null && (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void checkAutoMirrored() {
        if (mAutoMirrored && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
        }
    }

    private void checkAsDrawable() {
        if (mTransformDrawable != null && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
        }
    }

    boolean isFromNet(String img) {
        return img != null && img.startsWith("http");
    }

    boolean isFromAssets(String img) {
        return img != null && img.startsWith("android_asset://");
    }

    boolean isFromFile(String img) {
        return img != null && !img.startsWith("android_asset://") && !img.startsWith("http")
                && !img.startsWith("content://");
    }

    boolean isFile(Object img) {
        return img instanceof File;
    }

    /**
     * A string shorter than the prefix makes substring throw, which is logged and yields null.
     */
    String toAssetsName(String img) {
        try {
            // strip the "android_asset://" prefix
            return img.substring(16);
        } catch (Exception err) {
            FunLog.w("[Request|toAssetsName]==> not found assets file: {0}", img, err);
        }
        return null;
    }

    String toFileName(String file) {
        try {
            if (file.startsWith("file://")) {
                return file.substring(7);
            }
        } catch (Exception err) {
            FunLog.w("[Request|toFileName]==> not found file: {0}", file, err);
        }
        return file;
    }

    /**
     * Takes Object so it can test a placeholder or error value, which may be a String, a File or
     * an Integer resource id.
     */
    boolean isFromId(Object img) {
        return img instanceof Integer;
    }

    /**
     * Unlike memoryCacheKey, this ignores size, placeholders and transforms, so every request for
     * the same id or path shares one source key. A non-empty custom key replaces the source
     * entirely.
     */
    String sourceKey() {
        if (TextUtils.isEmpty(mCustomKey)) {
            return FunEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath);
        } else {
            return FunEncrypt.md5(mCustomKey);
        }
    }

    String placeholderKey() {
        return FunEncrypt.md5(FunStrUtil.toString(mPlaceholder));
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    /**
     * A Uri-only request has neither field set and so returns false; a resource id must be
     * positive.
     */
    boolean isValidSource() {
        return mImgPath != null || (mImgId != null && mImgId > 0);
    }

    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete fileReady) {
        mDownloadCompleteCallback = fileReady;
        return this;
    }

    /**
     * Both callbacks are optional and skipped when unset. onFileReady passes mImgPath, which is
     * null for id and Uri sources.
     */
    void downloadComplete(File cacheFile) {
        if (mDownloadCompleteCallback != null) {
            mDownloadCompleteCallback.complete(this, cacheFile);
        }
    }

    void onFileReady(File cacheFile) {
        if (mFileReady != null) {
            mFileReady.onReady(cacheFile, mImgPath);
        }
    }

    ICache cache() {
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }


    @Override
    public String toString() {
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }
}
