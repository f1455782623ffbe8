/*
 * A static facade that the host app calls into, with every method handing off to the FPXInternal
 * singleton. init must run first: before it, FPXInternal.call returns null, so callInt, callBool
 * and callString fall back to 0, false and "". The call variants differ only in how they convert
 * the returned Object. The nested lifecycle class relays the host activity's callbacks into the
 * same singleton. The static block logs version identifiers once, when the class is first loaded.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public final class FPX {
    static {
        // Runs once at class load, so these identifiers are logged before any facade method runs.
        FunLog.logVersion(
                "fpx.wrapper.core"
                , "1.15.0" // SDK版本
                , "2.15.0" // 接入SDK版本
                , "13031fcef64bf90ae1f8b2da3465e47e201f51cf");// commit
    }

    /**
     * 初始化已接入的SDK
     *
     * @param params ServerID参数
     * @param listener 监听
     */
    public static void init(Map<String, Object> params, OnFPXListener listener) {
        // A second call does not re-register anything; FPXInternal.init returns early after its
        // first run.
        FPXInternal.getInstance().init(params, listener);
    }

    /**
     * 为无需立即获取执行结果的方法提供的便捷调用方式
     *
     * @param wrapperName SDK类型
     * @param funcName 方法名
     * @param params 参数
     */
    public static void call(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("call: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        // Any return value is discarded, so a null result from an uninitialized or misnamed call
        // goes unnoticed here.
        FPXInternal.getInstance().call(wrapperName, funcName, params);
    }

    /**
     * 为需要立即获取整型结果的方法提供的便捷调用方式
     *
     * @param wrapperName SDK类型
     * @param funcName 方法名
     * @param params 参数
     */
    public static int callInt(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callInt: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + result);
        if (result == null) {
            return 0;
        }
        try {
            // Integers are returned as they are, and anything else is parsed from its text: Long 7
            // gives "7" and then 7, while Double 1.5 gives "1.5", parseInt throws, and the result
            // is 0.
            return result instanceof Integer ? (int) result : Integer.parseInt(result.toString());
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * 为需要立即获取布尔结果的方法提供的便捷调用方式
     *
     * @param wrapperName SDK类型
     * @param funcName 方法名
     * @param params 参数
     */
    public static boolean callBool(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callBoolean: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + result);
        if (result == null) {
            return false;
        }
        try {
            // Boolean.parseBoolean ignores case and does not throw, so "TRUE" gives true, while
            // "yes" or "1" give false.
            return result instanceof Boolean ? (boolean) result : Boolean.parseBoolean(result.toString());
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * 为需要立即获取文本结果的方法提供的便捷调用方式
     *
     * @param wrapperName SDK类型
     * @param funcName 方法名
     * @param params 参数
     */
    public static String callString(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callString: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + result);
        if (result == null) {
            return "";
        }
        try {
            // Non-string results are turned into text, so Integer 3 becomes "3".
            return result instanceof String ? (String) result : result.toString();
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * 主辅插屏拦截判断BACK键的便捷方式
     *
     * @param keyCode 键码
     * @param event 事件
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key and only while FunViewManager.isConsumeBackPressed()
        // is true; in every other case it returns false.
        return keyCode == KeyEvent.KEYCODE_BACK && FunViewManager.isConsumeBackPressed();
    }

    public static void callGoogleSplash(Activity activity) {
        try {
            // The class is resolved by name at runtime, so this code compiles without that class;
            // if it is absent, ClassNotFoundException is caught below.
            Class<?> googleSplashClazz = Class.forName("com.obterex.sdk.fpx.Splash");
            Constructor<?> obj = googleSplashClazz.getConstructor();
            Object splashObject = obj.newInstance();
            Method method = googleSplashClazz.getMethod("onCreated", Activity.class);
            // Needs a public no-argument constructor and a public onCreated(Activity) method, or
            // getConstructor or getMethod throws.
            method.invoke(splashObject, activity);

        } catch (Exception e) {
            // Every failure ends here and is only logged, including exceptions thrown inside
            // onCreated, which arrive wrapped by Method.invoke.
            FunLog.w("[callGoogleSplash|callGoogleSplash] failed: " + e);
        }
    }


    /**
     * 供宿主APP调用，使基础SDK正确运转的必要方法
     */
    public final static class lifecycle {

        public static void onCreated(Activity activity, Bundle savedInstanceState) {
            // Unlike the other relays, FPXInternal.onCreate is not gated on init, so calling it
            // before init still registers the activity.
            FPXInternal.getInstance().onCreate(activity, savedInstanceState);
        }

        public static void onStart() {
            FunLog.v("call onStart");
            FPXInternal.getInstance().onStart();
        }

        public static void onResume() {
            FunLog.v("call onResume");
            FPXInternal.getInstance().onResume();
        }

        public static void onPause() {
            FunLog.v("call onPause");
            FPXInternal.getInstance().onPause();
        }

        public static void onStop() {
            FunLog.v("call onStop");
            FPXInternal.getInstance().onStop();
        }

        public static void onRestart() {
            FunLog.v("call onRestart");
            FPXInternal.getInstance().onRestart();
        }

        public static void onNewIntent(Intent intent) {
            FunLog.v("call onNewIntent");
            FPXInternal.getInstance().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            FunLog.v("call onActivityResult");
            FunLog.v(requestCode + ", " + resultCode + ", " + data);
            FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions
                , int[] grantResults) {
            FunLog.v("call onRequestPermissionsResult");
            FunLog.v(requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
            FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            FunLog.v("call onConfigurationChanged");
            FunLog.v(newConfig + "");
            FPXInternal.getInstance().onConfigurationChanged(newConfig);
        }

        public static void onDestroy() {
            FunLog.v("call onDestroy");
            FPXInternal.getInstance().onDestroy();
        }

        public static boolean onKeyDown(int keyCode, KeyEvent event) {
            FunLog.v("call onKeyDown");
            // Gives the same result as FPX.onKeyDown and also logs the call.
            return FPXInternal.getInstance().onKeyDown(keyCode, event);
        }

    }

}
