/*
 * Scales design sizes to the current screen. obtain builds an instance for a reference width and
 * height and caches it statically until a different reference size is requested. The instance
 * measures the activity's content view, or the display metrics before layout. Every size method
 * multiplies by the one scale fixed at construction.
 */
package com.milavia.sdk.base.utils;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;

public final class FunSizeAdapter {

    private final float mScale;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private static int sWidth;
    private static int sHeight;
    private static FunSizeAdapter sCache;

    private FunSizeAdapter(int w, int h) {
        ViewGroup contentView = getActivityContentView();
        // A content view that has not been laid out yet reports zero, so the display size is used
        // instead.
        if (contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            
            DisplayMetrics metrics = FunSdk.getActivity().getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        } else {
            
            mScreenWidth = contentView.getWidth();
            mScreenHeight = contentView.getHeight();
        }

        float scaleW = 1.0f * mScreenWidth / w;
        float scaleH = 1.0f * mScreenHeight / h;

        // The smaller ratio keeps scaled content inside both sides: a 1080x1800 area over a
        // 720x1280 reference gives min(1.5, 1.40625) = 1.40625.
        this.mScale = Math.min(scaleW, scaleH);
    }

    
    public float realScale() {
        return mScale;
    }

    
    public int realSize(float size) {
        // Never below 1, so a scale of 0.4 on size 2 gives 1, not 0.
        return Math.max(1, (int) (mScale * size));
    }

    
    public float realSizeF(float size) {
        return mScale * size;
    }

    
    public int scWidth() {
        return mScreenWidth;
    }

    
    public int scHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return "FunSizeAdapter{" + "mScale=" + mScale + ", mScreenWidth=" + mScreenWidth + ", mScreenHeight=" + mScreenHeight + '}';
    }

    
    private ViewGroup getActivityContentView() {
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

    
    public static FunSizeAdapter obtain(int width, int height) {
        // Only one instance is cached, so alternating reference sizes rebuild it each time.
        if (sWidth == width && sHeight == height && sCache != null) {
            return sCache;
        }

        sHeight = height;
        sWidth = width;
        sCache = new FunSizeAdapter(width, height);

        return sCache;
    }

    
    public static class FPSize {
        public final int width;
        public final int height;

        public FPSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
