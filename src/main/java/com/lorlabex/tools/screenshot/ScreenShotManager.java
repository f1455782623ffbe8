/*
 * Detects new screenshots: an observer on the media store's image table fires on the main thread,
 * a query takes the newest row, and time, path and name checks decide whether the listener hears
 * of it.
 */
package com.lorlabex.tools.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Watches the media store's pictures: at each change it reads the newest one, and a picture added since the watch
 * began whose name or folder names a screenshot goes to the listener, once.
 */
public class ScreenShotManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    /**
     * Kept in seconds because DATE_ADDED is stored in seconds; an instance created at 5,000,999 ms
     * gets 5,000, so a picture added in that same second still passes.
     */
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    /**
     * The path last reported; the media store can signal several changes for one picture, and this
     * stops the same newest path from being reported twice.
     */
    private String lastPath;

    ScreenShotManager(Context context) {
        // The application context keeps the long-lived observer from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The listener replaces the one before; the media store is watched from the first call on.
     */
    void startListen(OnScreenShotListener listener) {
        this.listener = listener;
        if (observer == null) {
            // The main-looper handler makes onChange, and so the query, run on the main thread.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onImagesChanged();
                }
            };
            // Passing true also watches the per-item URIs under the images table.
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
    }

    private void onImagesChanged() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            if (path != null && cursor.getLong(1) >= startSeconds && !path.equals(lastPath) && isScreenshot(new File(path))) {
                lastPath = path;
                listener.onShot(path);
            }
        }
    }

    /**
     * A screenshot's name or folder says so (Screenshot_....png, Pictures/Screenshots).
     */
    private static boolean isScreenshot(File picture) {
        String where = picture.getParentFile().getName() + "/" + picture.getName();
        // Locale.ROOT keeps the lowercasing the same in every locale; "Screenshots/IMG_1.jpg"
        // becomes "screenshots/img_1.jpg" and matches, while "Camera/IMG_1.jpg" does not. Only the
        // immediate folder is checked.
        return where.toLowerCase(Locale.ROOT).contains("screenshot");
    }
}
