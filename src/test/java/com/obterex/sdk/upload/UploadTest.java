/*
 * Runs the upload SDK end to end against StubServer. It first uploads a random-noise PNG and a
 * small .mp4 through uploadFiles, then a path that does not exist, and last sends the same PNG
 * through Uploader.uploadAvatar. The callbacks fill a one-slot array that GameRun.await polls. The
 * checks then read what the server stored: the image must arrive as a JPEG within maxSize, the
 * other file unchanged, the missing path must end in onFail, and the avatar must arrive as the
 * original PNG.
 */
package com.obterex.sdk.upload;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.obterex.example.GameRun;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** FunUploadSDK and Uploader.uploadAvatar against the stand-in storage server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

    /**
     * One base address for both clients: the upload SDK takes it as is, and the avatar config adds
     * a trailing slash.
     */
    private static final String SERVER = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;

    /**
     * Looks up the stored bytes by the last path segment of a returned url, so .../ab_shot.jpg
     * finds ab_shot.jpg; a name the server lacks gives null.
     */
    private static byte[] served(String url) {
        return GameRun.server.getFiles().get(url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void uploadsFilesCompressingImagesFailsOnMissingFileAndUploadsAnAvatar() throws Exception {
        Activity game = GameRun.start().get();
        FunUploadSDK.getInstance().init(game, new FunUploadSDK.Builder().setServerUrl(SERVER).setApiKey(StubServer.DEFAULT_UPLOAD_API_KEY)
                .setAppId("app").setStorage("s3").setUserId("u1").setGameId("g1").setChannel("c1").setFpId("f1")
                .setServerId("1").setLang("en").setMaxSize(20_000));
        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream os = new FileOutputStream(image)) { // noise: a PNG well over maxSize
            // Seed 1 gives the same 40 000 pixels on every run, so the PNG's size does not vary
            // between runs.
            Bitmap.createBitmap(new Random(1).ints(200 * 200).toArray(), 200, 200, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        File video = new File(game.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), "not really a video".getBytes());
        // A List on onComplete or a String on onFail; it is an array because the anonymous class
        // and the lambdas can only capture effectively final locals.
        Object[] result = new Object[1];
        FunUploadListener l = new FunUploadListener() {
            public void onComplete(List<FPUploadFile> files) { result[0] = files; }
            public void onFail(String msg) { result[0] = msg; }
        };
        FunUploadSDK.getInstance().uploadFiles(Arrays.asList(image.getPath(), video.getPath()), l);
        assertTrue(GameRun.await(() -> result[0] != null, 10000));
        List<?> files = (List<?>) result[0];
        // Results are taken in the order the paths were given: index 0 is the image, index 1 is
        // the video file.
        FPUploadFile jpeg = (FPUploadFile) files.get(0);
        assertTrue(jpeg.getFileName(), jpeg.getFileName().endsWith("_shot.jpg"));
        byte[] sent = served(jpeg.getUrl());
        // The PNG went up as a JPEG, whose bytes always start FF D8, and its size fits within
        // maxSize.
        assertTrue(sent.length <= 20_000 && sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
        assertArrayEquals(Files.readAllBytes(video.toPath()), served(((FPUploadFile) files.get(1)).getUrl()));

        // Cleared so the wait below cannot pass on the list left by the first upload.
        result[0] = null;
        FunUploadSDK.getInstance().uploadFiles(Arrays.asList(game.getFilesDir() + "/gone.mp4"), l);
        // Only onFail stores a String, so this waits for the missing file's failure.
        assertTrue(GameRun.await(() -> result[0] instanceof String, 10000));

        // Avatar.Callback has success, code and msg only; the url the server answers is not passed on
        Avatar.Config c = new Avatar.Config();
        c.baseUrl = SERVER + "/";
        c.appId = "app";
        c.appKey = StubServer.DEFAULT_AVATAR_APP_KEY;
        Uploader.uploadAvatar(c, image, (ok, code, msg) -> result[0] = ok + " " + code + " " + msg);
        assertTrue(GameRun.await(() -> "true 0 ok".equals(result[0]), 10000));
        byte[] last = null;
        // Treats the last value the server's map iterates as the avatar upload.
        for (byte[] f : GameRun.server.getFiles().values()) last = f;
        // The avatar goes up as the original PNG bytes, without the JPEG recompression that
        // uploadFiles applied.
        assertArrayEquals(Files.readAllBytes(image.toPath()), last);
    }
}
