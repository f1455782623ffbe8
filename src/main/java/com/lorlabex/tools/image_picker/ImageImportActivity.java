/*
 * Hands the result of the tool module's picture picker back to Unity as a file path, or as an
 * empty string when picking fails.
 */
package com.lorlabex.tools.image_picker;

import android.os.Bundle;

import com.lorlabex.tools.unity.UnityBridge;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;

import java.io.File;

/**
 * The picture import UnityBridge.selectPicture starts: the tool module's PictureActivity, which reads the same extras
 * (image_from_type 0 album / 1 camera, output_width, output_height; a size of 0 keeps the picture uncut). The picked
 * picture's path goes to Unity (UnityBridge.notifyUnity), or "" when none was picked.
 */
public class ImageImportActivity extends PictureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the callback is in place before the base activity's
        // own setup runs.
        registerSelectCallback("kg_image_import", new Callback<File>() {
            @Override
            public void callback(File data) {
                UnityBridge.notifyUnity(data.getAbsolutePath());
            }

            @Override
            public void onFail(int code, String message) {
                UnityBridge.notifyUnity("");
            }
        });
        super.onCreate(savedInstanceState);
    }
}
