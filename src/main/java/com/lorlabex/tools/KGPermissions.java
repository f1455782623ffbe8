/*
 * Checks and requests Android runtime permissions for an activity. Permissions can be given as a
 * String array or as a JSON array string converted through JsonUtil. Below API 23 every check
 * reports them as granted, since those versions grant permissions at install time. Results are not
 * handled here: onRequestPermissionsResult only forwards what it is given to the listeners in a
 * shared static list, so registered listeners hear nothing unless something calls it.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KGPermissions {

    /**
     * The list is created on the first registration and reset to null when the last listener
     * leaves, so null and empty both mean no listeners.
     */
    private static List<OnRequestPermissionsResultCallback> callbacks;

    /**
     * 判断权限是否已经获取
     * @param json 权限（json格式）
     * @return 是否已经获取，true ：已经获取
     */
    public static boolean hadPermission(Activity activity, String json){
        JSONArray jsonArray = JsonUtil.buildJSONArray(json);
        String[] permissions = new String[jsonArray.length()];
        JsonUtil.toArray(jsonArray, permissions);
        return hadPermission(activity, permissions);
    }

    /**
     * 判断权限是否已经获取
     * @param permissions 权限
     * @return 是否已经获取，true ：已经获取
     */
    public static boolean hadPermission(Activity activity, String[] permissions) {
        // A null array counts as not granted, but an empty array passes every check and returns
        // true.
        if(permissions == null){
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 请求权限
     * @param json 权限
     * @param requestCode 请求码
     */
    public static void requestPermission(Activity activity, String json, final int requestCode){
        try {
            JSONArray jsonArray = JsonUtil.buildJSONArray(json);
            String[] permissions = new String[jsonArray.length()];
            JsonUtil.toArray(jsonArray, permissions);
            // The answer arrives later through the activity's permission callback under
            // requestCode. Any throwable from parsing or requesting is only logged.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }catch (Throwable e){
            KGLog.d(KGLog._TAG, "requestPermission error:",e);
        }
    }

    /**
     * 判断是否需要请求权限
     */
    public static boolean isNeedRequestPermissions(Activity activity, String[] permissions, final int requestCode) {
        // Returns true only when at least one permission was missing and the whole array was
        // requested. False means every permission was granted or the device is below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean request = false;
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    request = true;
                    break;
                }
            }
            if (request) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有这个权限
     */
    public static boolean hasPermission(Activity context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        } catch (Throwable e) {
            // Any failure during the check is reported as not granted.
            return false;
        }
    }

    /**
     * 权限请求回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(callbacks == null || callbacks.isEmpty()){
            return;
        }
        try {
            // Iterating over a copy lets a callback unregister itself during dispatch. An
            // exception from one callback stops the ones after it.
            for(OnRequestPermissionsResultCallback callback : new ArrayList<>(callbacks)){
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Throwable e) {
            KGLog.d(KGTools._TAG, "[KGPermissions | onRequestPermissionsResult] error:"+e.getMessage());
        }
    }

    /**
     * 注册权限请求回调
     */
    public static void registerRequestPermissionsResultCallback(OnRequestPermissionsResultCallback callback){
        KGLog.d(KGTools._TAG, "[KGPermissions | registerRequestPermissionsResultCallback]");
        if(callbacks == null){
            callbacks = new ArrayList<>();
        }
        // The same callback can be added twice and is then called twice per result; unregister
        // removes one entry per call.
        callbacks.add(callback);
    }

    /**
     * 注销权限请求回调
     */
    public static void unregisterRequestPermissionsResultCallback(OnRequestPermissionsResultCallback callback){
        KGLog.d(KGTools._TAG, "[KGPermissions | unregisterRequestPermissionsResultCallback]");
        if(callback != null && callbacks != null){
            callbacks.remove(callback);
            if(callbacks.isEmpty()){
                callbacks = null;
            }
        }
    }
}
