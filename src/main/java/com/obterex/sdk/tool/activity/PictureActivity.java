/*
 * Runs one image-acquisition flow and reports its outcome to registered callbacks. It opens the
 * system document picker or the camera, chosen by an intent extra, and can pass the image through
 * a system crop activity sized by two more extras. onCreate registers four result launchers, then
 * starts the flow unless saved state shows it was already launched; picker and camera launches
 * wait for the next onResume. One cache file is shared by every step: the picker copies into it,
 * the camera writes to it through a content URI, and the crop writes into it or is saved there.
 * Every outcome goes through callback, which finishes the activity and notifies every callback in
 * the static map.
 */
package com.obterex.sdk.tool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureActivity extends AppCompatActivity {
    /**
     * Every callback here receives the same outcome. onDestroy clears the whole map once the
     * activity finishes, so a callback registered during one flow does not carry over to the next
     * activity instance, while a recreated instance still reports to it.
     */
    private static final Map<String, Callback<File>> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * Returns without registering when the id is empty or the callback is null. The put is handed
     * to ThreadUtil.runOnUiAfter rather than done inline. Registering again under an id already
     * present replaces the earlier callback, since the map holds one callback per key.
     */
    public static void registerSelectCallback(String requestId, Callback<File> callback) {
        if (TextUtils.isEmpty(requestId) || callback == null) {
            return;
        }
        ThreadUtil.runOnUiAfter(() -> CALLBACKS.put(requestId, callback));
    }

    /**
     * An empty id is ignored. Removing an id that was never registered leaves the map unchanged.
     */
    public static void unregisterCallback(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        ThreadUtil.runOnUiAfter(() -> CALLBACKS.remove(requestId));
    }

    /**
     * Intent extra keys. IMAGE_FROM_TYPE takes PICK_IMAGE or TAKE_PICTURE; with any other value
     * startSelector launches nothing.
     */
    public static final String IMAGE_FROM_TYPE = "image_from_type";
    public static final String OUTPUT_WIDTH = "output_width";
    public static final String OUTPUT_HEIGHT = "output_height";
    public static final int PICK_IMAGE = 0;
    public static final int TAKE_PICTURE = 1;

    /**
     * Bundle keys for the target file path and the launched flag, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String SAVE_CROP_FILE = "SAVE_CROP_FILE";
    private static final String SAVE_LAUNCHED = "SAVE_LAUNCHED";
    private int mImageFromType = 0;
    /**
     * onCreate overwrites both sizes from the intent with a default of 0. When either size is 0,
     * the crop step is skipped and the raw file is returned.
     */
    private int mOutputWidth = 128;
    private int mOutputHeight = 128;
    /**
     * Target file in the cache directory, named from the current milliseconds plus "_crop.png". It
     * stays the same across a recreate, because its path is saved.
     */
    private File cropImage;
    /**
     * Set once the picker, the camera or the permission request is launched; its result reaches a
     * recreated instance through the launchers it registers.
     */
    private boolean mLaunched;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onSaveInstanceState]==> recreate after low memory killed");
        // Saving the absolute path lets a recreated instance read the file the camera or cropper
        // was told to write, instead of naming a new one.
        outState.putString(SAVE_CROP_FILE, cropImage.getAbsolutePath());
        outState.putBoolean(SAVE_LAUNCHED, mLaunched);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunLog.i("PictureActivity onCreate" + hashCode());
        final Intent intent = getIntent();
        // With no intent, failure code -1 is reported and the activity finishes before any
        // launcher is registered.
        if (intent == null) {
            callback(-1, "data is empty", null);
            return;
        }

        // A missing type extra falls back to picking. A missing width or height falls back to 0,
        // which disables cropping.
        mImageFromType = intent.getIntExtra(IMAGE_FROM_TYPE, 0);
        mOutputWidth = intent.getIntExtra(OUTPUT_WIDTH, 0);
        mOutputHeight = intent.getIntExtra(OUTPUT_HEIGHT, 0);

        if (savedInstanceState != null) {
            // System recreate after low memory killed
            FunLog.w("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> recreate after low memory killed");
            // Built only as a fallback for a bundle that lacks the saved path. In a new instance
            // cropImage is still null here, so the fallback is this fresh file.
            String cropFileName = System.currentTimeMillis() + "_crop.png";
            File cacheDir = FPPictureSelector.getCacheDir(this);
            File defaultCropFile = new File(cacheDir, cropFileName);
            String stringExtra = savedInstanceState.getString(SAVE_CROP_FILE, cropImage != null ? cropImage.getAbsolutePath() : defaultCropFile.getAbsolutePath());
            cropImage = new File(stringExtra);
            // Restored so that onCreate waits for the pending result instead of launching the
            // picker or camera a second time.
            mLaunched = savedInstanceState.getBoolean(SAVE_LAUNCHED);
        } else {
            File cacheDir = FPPictureSelector.getCacheDir(this);
            String cropFileName = System.currentTimeMillis() + "_crop.png";
            cropImage = new File(cacheDir, cropFileName);
            FunLog.d("=tool=  PictureSelector ", "[PictureActivity|onCreate]==> create PictureActivity");
        }

        // Placeholder screen, a centered label filling the window, shown while the external
        // activities run.
        final RelativeLayout rootLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(this);
        tv.setText("Uploading...");
        tv.setTextSize(10);
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(tv, childParams);
        setContentView(rootLayout, params);

        // The launchers must be registered on every onCreate, including a recreate, before the
        // activity reaches STARTED. The guard inside only stops a second registration on the same
        // instance. A recreated instance whose flow was launched waits for its result instead of
        // launching it again.
        registerActivityResult();
        if (!mLaunched) {
            startSelector();
        }
    }

    /**
     * 开始选择图片
     */
    private void startSelector() {
        switch (mImageFromType) {
            case PICK_IMAGE:
                pickImage();
                break;

            case TAKE_PICTURE:
                takePicture();
                break;
        }
    }

    private ActivityResultLauncher<Uri> takePicture;

    //拍照权限
    private void takePicture() {
        // Without camera permission, checkPermission shows the rationale dialog and returns false.
        // Once everything is granted, the permission launcher calls startSelector again, which
        // comes back here and passes this check.
        if (!checkPermission(Manifest.permission.CAMERA)) {
            return;
        }

        // The camera app writes into cropImage through this FPFileProvider content URI, because it
        // cannot write to the app's cache path directly.
        final Uri uri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage);

        // The launch is deferred to onResume. The observer removes itself first so it fires only
        // once. An observer added while the activity is already resumed is brought up to the
        // current state, so it still fires.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                // Set before launching so that a save taken while the camera is in front records
                // the flow as started.
                mLaunched = true;
                takePicture.launch(uri);
            }
        });
    }

    private ActivityResultLauncher<String[]> selectPictureLauncher;

    //从图库选择图片
    private void pickImage() {
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                mLaunched = true;
                selectPictureLauncher.launch(new String[]{"image/*"});
            }
        });
    }

    private ActivityResultLauncher<Uri> cropImageLauncher;

    /**
     * 将选择的图片进行裁剪
     *
     * @param uri 待裁剪图片的uri
     */
    private void cropImage(Uri uri) {
        // The launcher is assigned in registerActivityResult. When it is absent, only a warning is
        // logged and nothing is reported.
        if (cropImageLauncher != null) {
            cropImageLauncher.launch(uri);
        } else {
            FunLog.w("cropImageLauncher is null");
        }

    }

    /**
     * Finishes first, then notifies. A null file is a failure and goes to onFail with code and
     * message; otherwise every callback receives the file. Codes used: 0 success, -1 error, -2
     * cancel or no result, -3 permission denied.
     */
    private void callback(int code, String msg, File uri) {
        finish();
        if (CALLBACKS.isEmpty()) {
            return;
        }

        // Iterates over a copy, so callbacks that register or unregister during delivery do not
        // change the loop.
        List<Callback<File>> values = new ArrayList<>(CALLBACKS.values());
        for (Callback<File> callback : values) {
            if (uri != null) {
                callback.callback(uri);
            } else {
                callback.onFail(code, msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (requestPermissionLauncher != null) {
            requestPermissionLauncher.unregister();
        }

        if (selectPictureLauncher != null) {
            selectPictureLauncher.unregister();
        }

        if (takePicture != null) {
            takePicture.unregister();
        }

        if (cropImageLauncher != null) {
            cropImageLauncher.unregister();
        }
        super.onDestroy();
        FunLog.i("=tool=  PictureSelector  onDestroy" + hashCode());
        // Clearing happens after every launcher is unregistered, so no late result can reach a
        // stale callback. A recreated activity keeps them for its next instance.
        if (isFinishing()) {
            CALLBACKS.clear();
        }
    }

    //请求权限
    private ActivityResultLauncher<String[]> requestPermissionLauncher;

    private void registerActivityResult() {
        // Stops a second registration on the same instance, since selectPictureLauncher is the
        // first launcher assigned below.
        if (selectPictureLauncher != null) {
            return;
        }

        selectPictureLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            // A null URI means the picker closed without a selection, which is reported as a
            // cancel.
            if (uri == null) {
                callback(-2, "user cancel", null);
                FunLog.i("=tool=  PictureSelector selectPicture isEmpty" + hashCode());
                return;
            }
            FunLog.i("=tool=  PictureSelector selectPicture" + uri);

            // The copy runs through ThreadUtil.exec. Each outcome is posted back with runOnUi,
            // because callback and the crop launch act on the activity.
            ThreadUtil.exec(() -> {
                try {
                    // Copying the content stream into cropImage gives the later steps a file the
                    // app owns and can expose through FPFileProvider.
                    if (!FPIOUtil.copyStreamToFile(getContentResolver().openInputStream(uri), new FileOutputStream(cropImage))) {
                        ThreadUtil.runOnUi(() -> callback(-1, "copy file failed", null));
                        return;
                    }

                    // A copy that leaves a missing or empty file is treated the same as a failed
                    // copy.
                    if (!cropImage.exists() || cropImage.length() <= 0) {
                        ThreadUtil.runOnUi(() -> callback(-1, "copy file failed", null));
                        return;
                    }

                    // Both sizes must be non-zero to crop. For example, 256 and 0 returns the
                    // copied file as is, while 256 and 256 opens the cropper.
                    if (mOutputWidth != 0 && mOutputHeight != 0) {
                        ThreadUtil.runOnUi(() -> cropImage(FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage)));
                    } else {
                        ThreadUtil.runOnUi(() -> callback(0, "success", cropImage));
                    }
                } catch (Exception e) {
                    // If opening or copying the stream throws, the picker's own URI is handed to
                    // the crop step instead of the copy.
                    ThreadUtil.runOnUi(() -> cropImage(uri));
                }
            });
        });

        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // An empty or null result reports nothing and leaves the activity open.
            if (result == null || result.isEmpty()) {
                return;
            }
            List<String> deniedPermissions = new ArrayList<>();
            for (Map.Entry<String, Boolean> permissionResult : result.entrySet()) {
                // A false or null grant value counts as denied.
                if (!Boolean.TRUE.equals(permissionResult.getValue())) {
                    deniedPermissions.add(permissionResult.getKey());
                }
            }

            if (deniedPermissions.isEmpty()) {
                // With every permission granted, the chosen source runs again from the start.
                startSelector();
            } else {
                Toast.makeText(this, getText(R.string.fp_tools__take_picture_permission_failed), Toast.LENGTH_LONG).show();
                callback(-3, "user denied permission ", null);
            }
        });

        takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
            FunLog.i("=tool=  PictureSelector  takePicture:" + result);
            // If no callback is waiting, the result is ignored and the activity only finishes.
            if (CALLBACKS.isEmpty()) {
                finish();
                return;
            }
            // Boolean.TRUE.equals treats a null result the same as false, so it is reported as a
            // cancel.
            if (Boolean.TRUE.equals(result)) {
                if (mOutputWidth != 0 && mOutputHeight != 0) {
                    cropImage(FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), cropImage));
                } else {
                    callback(0, "success", cropImage);
                }
            } else {
                callback(-2, "user cancel", null);
            }
        });

        cropImageLauncher = registerForActivityResult(new ActivityResultContract<Uri, File>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, @NonNull Uri uri) {
                // The aspect and output extras both take the configured size. For example, 300 by
                // 200 asks for a 300:200 ratio and a 300x200 image. EXTRA_OUTPUT is the same URI
                // being cropped, and the grant flags let the crop app read it and write to it.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", mOutputWidth);
                intent.putExtra("aspectY", mOutputHeight);
                intent.putExtra("outputX", mOutputWidth);
                intent.putExtra("outputY", mOutputHeight);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            public File parseResult(int resultCode, @Nullable Intent intent) {
                //如果裁剪结果已写入cropImage，直接使用cropImage file读取裁剪结果
                if (resultCode != Activity.RESULT_OK) {
                    // Returning null makes the result handler skip its success call, so the cancel
                    // is reported only once.
                    callback(-2, "user cancel", null);
                    return null;
                }

                if (cropImage.exists()) {
                    return cropImage;
                }

                try {
                    // Falls back to a "data" bitmap extra. A null intent or missing extras throws
                    // here and is reported as error -1.
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    if (bitmap != null && saveBitmapToFile(bitmap, cropImage)) {
                        return cropImage;
                    }
                } catch (Exception e) {
                    callback(-1, "get bitmap failed", null);
                    FunLog.w("[PictureActivity|onActivityResult]==> get bitmap failed", e);
                    return null;
                }
                // No bitmap, or a failed save, is reported as a cancel.
                callback(-2, "user cancel", null);
                return null;
            }
        }, result -> {
            // A null result means parseResult has already reported the failure.
            if (result == null) {
                return;
            }
            callback(0, null, result);
        });
    }

    /**
     * bitmap保存到文件中
     * @param bitmap 转换成功的bitmap
     * @param filePath 文件目录
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File filePath) {
        try {
            // The file is deleted and recreated, so the bitmap replaces any earlier content. It is
            // written as JPEG at quality 100.
            if (filePath.exists()) {
                //noinspection ResultOfMethodCallIgnored
                filePath.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            filePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            FPIOUtil.close(fos);
            return true;
        } catch (Exception e) {
            FunLog.w("[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + filePath, e);
            return false;
        }
    }

    /**
     * Stops at the first permission not yet granted. The dialog cannot be dismissed; pressing OK
     * marks the flow as launched and requests all the given permissions. A false return tells the
     * caller to stop, and the grant result arrives through requestPermissionLauncher.
     */
    private boolean checkPermission(String... permissions) {
        if (permissions == null) {
            return false;
        }

        boolean needRequestPermission = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission = true;
                break;
            }
        }

        if (needRequestPermission) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.fp_tools__take_picture_permission_desc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        mLaunched = true;
                        requestPermissionLauncher.launch(permissions);
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }
}
