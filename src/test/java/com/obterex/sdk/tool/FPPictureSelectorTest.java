/*
 * Tests FPPictureSelector's album pick, crop, camera and album save as a host calls them, under
 * Robolectric. Each call starts PictureActivity or PermissionAcitivity from the game. The helpers
 * poll the game's started activities and build the matching one, then find the intent it started
 * for a result and feed back a result. The shared callback stores the answer in result, which
 * result() waits for and clears, so each step reads its own answer.
 */
package com.obterex.sdk.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.obterex.example.GameRun;
import com.obterex.sdk.tool.activity.PermissionAcitivity;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Pick a picture and save one to the album, as a host calls them. */
@RunWith(RobolectricTestRunner.class)
public class FPPictureSelectorTest {

    /**
     * Set by either callback method and reset by result(), so a stale answer never satisfies the
     * next wait.
     */
    private String result;
    private final Callback<String> callback = new Callback<String>() {
        public void callback(String data) { result = data; }
        // Failures read as the code and message joined by one space.
        public void onFail(int code, String message) { result = code + " " + message; }
    };

    public static <T extends Activity> T open(Activity game, Class<T> type) throws Exception {
        return openControlled(game, type).get();
    }

    private static <T extends Activity> ActivityController<T> openControlled(Activity game, Class<T> type) throws Exception {
        // Polling with getNextStartedActivity consumes each start, so starts of other activities
        // are dropped until the wanted type appears.
        Intent[] next = new Intent[1]; // the next start of that activity; others (the splash, a permission request) pass by
        assertTrue(GameRun.await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null && next[0].getComponent() != null
                && type.getName().equals(next[0].getComponent().getClassName()), 3000));
        // The activity is built from the intent the selector started, so its extras reach it.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    public static Intent forResult(Activity a, String action) throws Exception {
        return startedForResult(a, action).intent;
    }

    private static IntentForResult startedForResult(Activity a, String action) throws Exception {
        IntentForResult[] next = new IntentForResult[1]; // the latest start, once it has the action
        // Peek polls without consuming until the latest start has the action, and only then is it
        // taken off the queue.
        assertTrue(GameRun.await(() -> (next[0] = shadowOf(a).peekNextStartedActivityForResult()) != null && action.equals(next[0].intent.getAction()), 3000));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private String result() throws Exception {
        assertTrue(GameRun.await(() -> result != null, 3000));
        // The answer is returned and result cleared, so the next call waits for a new one.
        try { return result; } finally { result = null; }
    }

    @Test
    public void albumPickGivesTheFileOrTheCropAndCameraRefusalFails() throws Exception {
        Activity game = GameRun.start().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("picked".getBytes()));
        // Size 0 returns the picked file as it is, while 64 also goes through the crop step.
        for (int size : new int[]{0, 64}) {
            FPPictureSelector.selectPicture(game, size, size, callback);
            PictureActivity pa = open(game, PictureActivity.class);
            // -1 is RESULT_OK, and the data is the picked content URI.
            shadowOf(pa).receiveResult(forResult(pa, Intent.ACTION_OPEN_DOCUMENT), -1, new Intent().setData(picked));
            String expected = "picked";
            if (size > 0) { // the cropper, asked for size x size, writes over the uri it is given
                Intent crop = forResult(pa, "com.android.camera.action.CROP");
                // For size 64, outputX plus outputY is 128, as both are asked as 64.
                assertEquals(size * 2, crop.getIntExtra("outputX", 0) + crop.getIntExtra("outputY", 0));
                Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Acting as the cropper, the test writes "cropped" to the cache file named by the
                // output URI's last segment. The returned file must then read "cropped".
                Files.write(new File(FPPictureSelector.getCacheDir(game), out.getLastPathSegment()).toPath(), (expected = "cropped").getBytes());
                shadowOf(pa).receiveResult(crop, -1, null);
            }
            // The callback's string is a file path, read back to check its contents.
            assertEquals(expected, new String(Files.readAllBytes(new File(result()).toPath())));
        }

        FPPictureSelector.camera(game, 0, 0, callback);
        PictureActivity cam = open(game, PictureActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.settle(100);
        // -1 is PERMISSION_DENIED for the camera.
        cam.onRequestPermissionsResult(shadowOf(cam).getLastRequestedPermission().requestCode, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertEquals("-3 user denied permission ", result());
    }

    @Test
    public void aRecreatedPickerWaitsForItsResultAndACameraResultWithNoCallerCloses() throws Exception {
        Activity game = GameRun.start().get();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("kept".getBytes()));
        FPPictureSelector.selectPicture(game, 0, 0, callback);
        ActivityController<PictureActivity> picker = openControlled(game, PictureActivity.class);
        // The album request is kept so its request code can be answered after the picker is
        // recreated.
        IntentForResult album = startedForResult(picker.get(), Intent.ACTION_OPEN_DOCUMENT);
        // recreated while the album is open (a change of theme, say): no second album, and the pick reaches the game
        picker.recreate();
        GameRun.settle(100);
        // Every start-for-result after recreation is drained, and none may open the album again.
        for (IntentForResult started; (started = shadowOf(picker.get()).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        }
        // The new instance gets the original request code and still delivers the pick.
        shadowOf(picker.get()).callOnActivityResult(album.requestCode, -1, new Intent().setData(picked));
        assertEquals("kept", new String(Files.readAllBytes(new File(result()).toPath())));

        // after the process died under the camera no one waits for the photo: the page still closes
        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        // Built directly with the TAKE_PICTURE extra instead of through the selector, so no
        // callback waits for the photo.
        PictureActivity camera = Robolectric.buildActivity(PictureActivity.class, new Intent(game, PictureActivity.class)
                .putExtra(PictureActivity.IMAGE_FROM_TYPE, PictureActivity.TAKE_PICTURE)).setup().get();
        shadowOf(camera).receiveResult(forResult(camera, MediaStore.ACTION_IMAGE_CAPTURE), -1, null);
        // With no caller to answer, the page still finishes.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void savePictureWritesTheAlbumOrFailsWithoutPermission() throws Exception {
        Activity game = GameRun.start().get();
        // A mounted state is needed for the save path to run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // The stream stands for image row 1 of external images, so the bytes written to the album
        // land in album.
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        String write = "android.permission.WRITE_EXTERNAL_STORAGE";
        shadowOf(game.getApplication()).grantPermissions(write);
        FPPictureSelector.savePicture(game, null, "a picture".getBytes(), 9, callback);
        // Even with the permission granted, the save goes through PermissionAcitivity, which must
        // be built for it to proceed.
        open(game, PermissionAcitivity.class);
        // Success comes back as a JSON string with code 1.
        assertEquals("{\"code\":1,\"message\":\"save success\"}", result());
        assertEquals("a picture", album.toString());

        shadowOf(game.getApplication()).denyPermissions(write);
        FPPictureSelector.savePicture(game, null, "a picture".getBytes(), 9, callback);
        PermissionAcitivity ask = open(game, PermissionAcitivity.class);
        // Refusing the write permission answers 0 "no permission", and no picture is saved.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, new String[]{write}, new int[]{-1});
        assertEquals("0 no permission", result());
    }
}
