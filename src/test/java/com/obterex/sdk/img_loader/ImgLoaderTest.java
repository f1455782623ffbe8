/*
 * Runs ImgLoader's requests on real images. Sources are an uploaded file served over HTTP, an
 * asset, a file path and a drawable resource. Then come the disk cache, the error fallback, plain
 * downloads and the memory cache keyed by size. Native graphics mode makes bitmaps decode and
 * scale real pixels, so widths can be compared.
 */
package com.obterex.sdk.img_loader;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunFileUtil;
import com.obterex.example.GameRun;
import com.obterex.sdk.upload.Uploader;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The image loader as the screens use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgLoaderTest {

    /**
     * The 48 pixel width is what the error fallback check compares against.
     */
    private static final String ASSET = "android_asset://kg-help-center/sdk__loading.png"; // 48x48

    /**
     * Writes a blank w x h PNG to f and returns f.
     */
    private static File png(File f, int w, int h) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    /** Loads into a new ImageView of the game and returns the bitmap it shows. */
    private static Bitmap show(Activity game, Request r) throws Exception {
        ImageView v = new ImageView(game);
        r.into(v);
        // Loads finish later, so poll until a drawable is set.
        assertTrue(GameRun.await(() -> v.getDrawable() != null, 5000));
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void loadsEachSourceThenFromTheCachesShowsErrorAndDownloads() throws Exception {
        Activity game = GameRun.start().get();
        File local = png(new File(game.getFilesDir(), "local.png"), 40, 30);
        // the url: the stand-in keeps the picture (put there by an avatar upload) under /files/
        Avatar.Config c = new Avatar.Config();
        c.baseUrl = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;
        c.appId = "img";
        c.appKey = StubServer.DEFAULT_AVATAR_APP_KEY;
        Uploader.uploadAvatar(c, local, (ok, code, msg) -> { });
        assertTrue(GameRun.await(() -> !GameRun.server.getFiles().isEmpty(), 5000));
        String url = c.baseUrl + "/files/" + GameRun.server.getFiles().keySet().iterator().next();

        for (Object src : new Object[]{url, ASSET, local.getPath(), android.R.drawable.ic_dialog_info}) {
            // Each source type loads into a view; an Integer picks the resource overload.
            show(game, (src instanceof Integer ? ImgLoader.load((Integer) src) : ImgLoader.load((String) src)).size(40, 30));
        }
        // the download sits in the disk cache under md5(url); a second load reads it, not the server
        File cached = new File(FunFileUtil.getFilesCacheDir(game, "fp_img_loader"), FunEncrypt.md5(url));
        // Overwriting the cached file with a 20x10 image proves the next load reads it, since the
        // server would give 40x30.
        png(cached, 20, 10);
        assertEquals(20, show(game, ImgLoader.load(url).size(40, 30)).getWidth());
        // The missing file fails, so the 48 pixel error asset is shown.
        assertEquals(48, show(game, ImgLoader.load(c.baseUrl + "/files/none.png").size(40, 30).error(ASSET)).getWidth());

        File out = new File(game.getFilesDir(), "down.png");
        String[] ready = new String[1];
        // The callback's second argument is the URL once the download is done; the file must match
        // the uploaded bytes exactly.
        ImgLoader.download(url, out, (file, path) -> ready[0] = path);
        assertTrue(GameRun.await(() -> url.equals(ready[0]), 5000));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(out.toPath()));

        // the memory cache key holds the size: one asset at two sizes gives two bitmaps
        Bitmap small = show(game, ImgLoader.load(ASSET).useMemoryCache().size(8));
        assertTrue(show(game, ImgLoader.load(ASSET).useMemoryCache().size(16)).getWidth() > small.getWidth());
        // The same size read from the memory cache returns the same Bitmap instance.
        assertSame(small, show(game, ImgLoader.load(ASSET).useMemoryCache().size(8)));
    }
}
