/*
 * Static helpers. They store a list of notification ids as a JSON array string in a private
 * SharedPreferences file and read it back. They split the configured sound names into base names.
 * They also check or request the POST_NOTIFICATIONS permission through the current FunSdk
 * activity.
 */
package com.obterex.sdk.push.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.PushConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FPPushHelper {

    private static final String FP_NOTIFICATION_PREFS = "com.obterex.notification";
    private static final String FP_NOTIFICATION_LIST = "list";

    /**
     * Overwrites the whole stored list. apply writes in the background, so the caller, such as
     * onPaused, is not blocked on disk.
     */
    public static void saveList(Context context, ArrayList list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FP_NOTIFICATION_PREFS, Context.MODE_PRIVATE);

        JSONArray array = new JSONArray();
        for (Object o : list) {
            array.put(o);
        }
        sharedPreferences.edit().putString(FP_NOTIFICATION_LIST, array.toString()).apply();
    }

    public static ArrayList<Integer> getList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FP_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        // A missing key gives an empty string, and so an empty list.
        String list = sharedPreferences.getString(FP_NOTIFICATION_LIST, "");
        ArrayList<Integer> data = new ArrayList<>();
        // If the stored text is not valid JSON, the exception is logged and an empty list is
        // returned.
        if (!TextUtils.isEmpty(list)) {
            try {
                JSONArray array = new JSONArray(list);
                for (int i = 0; i < array.length(); i++) {
                    data.add((Integer) array.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Splits the comma-separated mSoundName and strips one extension from each name, e.g.
     * "a.mp3,b.wav,c" gives a, b and c. A name with two dots, such as "x.y.mp3", is kept whole.
     * Returns null when no names are configured or an exception occurs.
     */
    public static String[] getSoundsList() {
        try {
            if (!TextUtils.isEmpty(FcmPushConfig.mSoundName)) {
                String[] list = FcmPushConfig.mSoundName.split(",");
                for (int i = 0; i < list.length; i++) {
                    // strip the file extension, e.g. "sound.mp3" -> "sound"
                    if (list[i] != null && !TextUtils.isEmpty(list[i])
                            && list[i].split("\\.").length == 2) {
                        list[i] = list[i].split("\\.")[0];
                    }
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Boolean checkSelfPermission() {
        // Reads the permission state from the current activity, so FunSdk.getActivity must be set.
        return ContextCompat.checkSelfPermission(FunSdk.getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission() {
        // Requests only when the system reports that no rationale is needed, and otherwise does
        // nothing. The result is delivered with request code PushConfig.POST_NOTIFICATIONS.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(FunSdk.getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(FunSdk.getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, PushConfig.POST_NOTIFICATIONS);
        }
    }
}
