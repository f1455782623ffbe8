/*
 * Fakes the device around the Unity player for the example and the tests. install() must run
 * first: it registers a media content provider, marks external storage mounted, copies the host
 * disk's sizes for "/" into StatFs and stops exitApp from ending the JVM. screenshot() writes a
 * row and its bytes through the app's ContentResolver, then reads album() back to find the new
 * path. answerPermissions() hands a person's answer to GameRun for the Unity activity and logs it.
 */
package com.obterex.example;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device and the person in the Unity mode, where C# makes the calls: the device's media store (the album and the
 * screenshots a person takes), its file system's sizes, the permission dialogs a person answers, and the app ending
 * (exitApp) without ending the JVM of the example or the test.
 */
public final class UnityDevice {

    /**
     * Installs the device into the running app: its media store (Robolectric's FakeMediaProvider, made known to the
     * package manager as a device's is, so that the app may watch it), mounted storage, the sizes of "/".
     */
    public static void install() {
        GameRun.installProvider("media", FakeMediaProvider.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File("/");
        // StatFs is told its sizes in blocks, so the host's real byte counts for "/" are converted
        // first; the app then sees the machine's actual total, free and usable space.
        ShadowStatFs.registerStats(root, blocks(root.getTotalSpace()), blocks(root.getFreeSpace()), blocks(root.getUsableSpace()));
        GameRun.refuseExit();
    }

    /**
     * Integer division drops any partial block, so the result rounds down: with a 4096-byte block,
     * 10,000 bytes give 2 blocks.
     */
    private static int blocks(long bytes) {
        return (int) (bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * A person answers the permission dialog last shown over the Unity activity, all allowed or all denied; the answer
     * reaches the activity as the system hands it over (which also ends the request, so the next one may show).
     */
    public static void answerPermissions(boolean allowed) {
        // On null nothing is printed; otherwise the log line lists the permissions that were
        // answered.
        String[] asked = GameRun.answerPermissions(UnityPlayer.currentActivity, allowed);
        if (asked != null) System.out.println("[person] " + (allowed ? "allows " : "denies ") + Arrays.toString(asked));
    }

    /**
     * A person takes a screenshot: the device adds it to the media store under Pictures/Screenshots and announces the
     * change, as its media provider does. Returns the picture's path.
     */
    public static String screenshot(String name) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(Media.DISPLAY_NAME, name);
        // The relative path puts the row under Pictures/Screenshots.
        row.put(Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");
        // insert returns the new row's Uri, which is needed to open its output stream.
        Uri picture = resolver.insert(Media.EXTERNAL_CONTENT_URI, row);
        // The stream closes at the end of this block, so the bytes are written before notifyChange
        // announces the picture to any observer.
        try (OutputStream out = resolver.openOutputStream(picture)) {
            out.write("a screenshot".getBytes());
        }
        resolver.notifyChange(picture, null);
        // Takes the last path in the album, which is ordered by _ID, so this relies on the new row
        // having the largest _ID; album() runs its query twice here.
        return album().get(album().size() - 1);
    }

    /** The paths of the pictures in the media store (the album), oldest first. */
    public static List<String> album() {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is projected, so it is column 0. Sorting by _ID gives the oldest
        // first.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA}, null, null, Media._ID)) {
            while (rows.moveToNext()) {
                paths.add(rows.getString(0));
            }
        }
        return paths;
    }
}
