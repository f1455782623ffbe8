/*
 * Asks the user for a set of Android permissions in a separate activity and reports the outcome
 * through the callback held by PermissionUtils. The permissions arrive as a string array under the
 * "permissions" extra. If none of them need asking, it closes at once and reports code 0;
 * otherwise the system dialog is shown, and onRequestPermissionsResult reports 0 when every
 * permission is granted or 1 otherwise, then closes. A missing intent reports code 2.
 */
package com.obterex.sdk.tool.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.util.PermissionUtils;

/**
 * 独立权限申请页面
 */
public class PermissionAcitivity extends Activity {

    /**
     * Matched in onRequestPermissionsResult, so results for any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1001;

    /** 申请权限的参数名 */
    public static final String PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        hideSystemNavigationBar();
        setContentView(R.layout.permission_acitivity);
        final Intent intent = getIntent();
        if(intent != null) {
            String[] permissions = intent.getStringArrayExtra(PERMISSIONS);
            // With a null or empty array the method returns early: nothing is requested, no result
            // is sent and the activity stays open.
            if (null == permissions || permissions.length == 0) {
                return;
            }
            if (!isNeedRequestPermissions(this, permissions, REQUEST_CODE)) {
                finishSelf();
                callback(0, "success");
            }
        }else{
            callback(2, "param error");
        }
    }

    public boolean isNeedRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 permissions are granted at install time, so the method returns false and
        // onCreate reports success at once.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean shouldRequest = false;
            for (String p : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    shouldRequest = true;
                    break;
                }
            }
            if (shouldRequest) {
                // If any one permission is missing, the whole array is requested again, and the
                // answer comes back in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return true;
            }
        }
        return false;
    }

    private void hideSystemNavigationBar() {
        // On API 12 to 18, View.GONE is passed as the system UI flags.
        if ( Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19 ) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }else if ( Build.VERSION.SDK_INT >= 19 ) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides the navigation and status bars; with immersive sticky they reappear only
            // briefly after a swipe from the edge.
            int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // support for notch screen
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // From API 28, lets the window extend into the notch area along the short edges.
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE == requestCode) {
            // An empty grantResults array leaves allGranted true, so that case reports 0.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                callback(0, "success!");
            } else {
                callback(1, "User rejects");
            }
            finishSelf();
        }
    }

    private void callback(int result, String message) {
        // The callback is read from PermissionUtils each time, and the result is dropped when none
        // is set.
        PermissionCallback permissionCallback = PermissionUtils.getPermissionCallback();
        if(permissionCallback != null) {
            permissionCallback.onResult(result,message);
        }
    }

    private void finishSelf() {
        finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }
}
