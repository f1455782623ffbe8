/*
 * Looks up resources in the app's own package by name instead of by generated id, and hands out
 * view ids. getString reads through the context stored by FunLanguageUtils.init, so strings follow
 * the chosen language. Colors and drawables are read through FunSdk's current activity, and
 * booleans through the application context. generateViewId uses the platform generator on API 17
 * and above and its own counter below that.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多语言辅助工具类.
 */
public final class FunResUtil {
    /**
     * Created on first use, and only on devices below API 17.
     */
    private static AtomicInteger sNextGeneratedId;

    /**
     * 通过自定义key 获取值.
     *
     * @param key key
     * @return String
     */
    public static String getString(String key) {
        // The locale context is tried first so that strings come from the chosen language. If init
        // has not run, the app context is used.
        Context context = FunLanguageUtils.getContext();
        if (context == null) {
            context = FunSdk.getAppContext();
        }
        if (context == null) return "";

        Resources resource = context.getResources();
        // 只取当前包名下 资源文件的 key 对应的 value
        int resIdInArray = resource.getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name.
        if (resIdInArray <= 0) {
            FunLog.d("[FunResUtil|getString]==> not found string: {0}", key);
            return "";
        }
        return resource.getString(resIdInArray);
    }

    public static int getColor(String key) {
        Resources resource = FunSdk.getActivity().getResources();
        int resIdInArray = resource.getIdentifier(key, "color", FunSdk.getActivity().getPackageName());
        // A missing color gives 0, which is the same value as fully transparent black.
        if (resIdInArray <= 0) return 0;
        return resource.getColor(resIdInArray);
    }

    public static int getDrawable(String key) {
        Resources resource = FunSdk.getActivity().getResources();
        // Returns the resource id, not a Drawable; 0 means no resource was found.
        return resource.getIdentifier(key, "drawable", FunSdk.getActivity().getPackageName());
    }
    
    public static boolean getBool(String resName) {
    	Context context = FunSdk.getAppContext();
    	Resources resources = context.getResources();
    	// Booleans are looked up through the app context, not the language context.
    	int resId = resources.getIdentifier(resName, "bool", context.getPackageName());
    	if (resId <= 0) {
    	    FunLog.d("[FunResUtil|getBool] not found bool: {0}", resName);
    	    return false; 
    	}
    	return resources.getBoolean(resId);
    }
	
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        if (sNextGeneratedId == null) {
            sNextGeneratedId = new AtomicInteger(1);
        }
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // The counter wraps from 0x00FFFFFF back to 1, which keeps ids below the range used by
            // generated resource ids. After 16777215 is handed out, the next id is 1.
            if (newValue > 0x00FFFFFF) newValue = 1;
            // If another thread moved the counter first, the loop rereads it and tries again.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
	
}
