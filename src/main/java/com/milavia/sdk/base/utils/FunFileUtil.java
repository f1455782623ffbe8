/*
 * Reads an asset file into a string, deletes the files under a directory tree, and picks a per-app
 * cache directory, creating it when needed. Each method logs errors through FunLog instead of
 * throwing them.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.os.Environment;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.IOException;

public final class FunFileUtil {

    public static String getAssetsFileContent(Context context, String fileName) {
        try {
            // readString closes the asset stream itself. A missing asset makes open throw
            // IOException, so the method returns "".
            return FunIOUtil.readString(context.getAssets().open(fileName));
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
        }
        return "";
    }

	public static void deleteFolder(File dir) {
		try {
			File[] files = dir.listFiles();
			// listFiles returns null when dir is not a directory or cannot be read.
			if (files == null) {
				FunLog.i("[FileUtil|deleteFolder] {0} is empty", dir);
				return;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are recursed into, but only plain files are deleted, so the
					// empty directory tree itself remains.
					deleteFolder(file);
				} else {
					if (!file.delete()) {
						FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file);
					}
				}
			}
		} catch (Throwable e) {
			FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
		}
	}

    public static File getFilesCacheDir(Context context, String cacheDirName) {
        context = context.getApplicationContext();
        File cacheDir;
        // Uses external app storage when it is mounted and falls back to internal
        // files/<cacheDirName> otherwise. getExternalFilesDir may return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalFilesDir(cacheDirName);
        } else {
            final File rootFile = context.getFilesDir();
            cacheDir = new File(rootFile, cacheDirName);
        }
        // A null directory is returned as is, without any attempt to create it.
        if (cacheDir != null) {
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }
}
