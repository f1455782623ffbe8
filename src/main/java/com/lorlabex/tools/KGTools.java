/*
 * Keeps library-wide state in static fields: the current activity, the application context, the
 * package name and a map of named properties such as the language. Other classes read the activity
 * and context from here, so setCurrentActivity or setContext has to run before them. The rest are
 * standalone helpers: lowercase-hex digests, reflective field reads and instance creation, closing
 * streams, showing a view over an activity's content, tearing down a web view on the UI thread,
 * sending email and exiting the process.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONArray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class KGTools {

    public static final String _TAG = "[sdk-log-tools]";
    static int  scWidth, scHeight;
    private static Activity currentActivity;
    private static Context appContext;

    public static String pkgName;
    private static ArrayMap<String, Object> properties;

    public static void setCurrentActivity(Activity activity){
        currentActivity = activity;
        appContext = activity.getApplicationContext();

        // Only the first activity sets pkgName; init overwrites it unconditionally.
        if(pkgName == null){
            pkgName = activity.getPackageName();
        }
    }

    public static void setContext(Context appContext){
        KGTools.appContext = appContext.getApplicationContext();
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context, String lang){
        init(context);
        setLang(lang);
    }

    public static void init(Context context){
        pkgName = context.getPackageName();
    }

    public static void setLang(String lang){
        // The map is created lazily, so getProperties and removeProperties return null until
        // something has been stored.
        if(properties == null){
            properties = new ArrayMap<>();
        }
        properties.put("lang", lang);
        // The two UIUtil fields are cleared right after the language changes, so they don't keep
        // values set under the previous language.
        UIUtil.CURRENT_LOCAL = null;
        UIUtil.sLanguageContextSoftRef = null;
    }

    public static void setProperties(String key, Object value){
        if(properties == null){
            properties = new ArrayMap<>();
        }
        properties.put(key, value);
    }

    public static Object getProperties(String key){
        if(properties == null){
            return null;
        }
        return properties.get(key);
    }

    public static Object removeProperties(String key){
        if(properties == null){
            return null;
        }
        return properties.remove(key);
    }


    /**
     * 将要加密的字符串通过MD5加密，需要注意的是，加密后的字符串长度并不是16个字符，而是32个。
     */
    public static String md5(String primal){
        // Null or empty input returns an empty string without hashing.
        if(TextUtils.isEmpty(primal)){
            return "";
        }
        String str = primal;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");//创建一个MD5算法对象，并获得MD5字节数组
            // The 16-byte digest becomes 32 lowercase hex characters in bytes2HexStr.
            byte[] md5Bytes = md.digest(str.getBytes("UTF-8"));
            str = bytes2HexStr(md5Bytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            KGLog.w(_TAG, "[KGTools|md5]==> create md5 failed: "+primal, e);
        }
        return str;
    }

    public static String md5(File file) {
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            fis = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read 1024 bytes at a time. Any error returns an empty string, and
            // finally still closes the stream.
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            return bytes2HexStr(md5);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools|md5]==> The build file md5 failed", e);
        }finally {
            closeIO(fis);
        }
        return "";
    }

    public static String hash(String algorithm, String primal) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, unlike md5(String), which asks for
            // UTF-8. A null primal throws out of this method, since only NoSuchAlgorithmException
            // is caught.
            md.update(primal.getBytes());
            result = bytes2HexStr(md.digest());
        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|hash]==> calculate failure" +
                    "; algorithm: "+algorithm+" & input: "+primal, e);
        }
        return result;
    }

    public static String bytes2HexStr(byte[] byteArray){
        final char[] digits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        int hexChars = byteArray.length * 2;
        StringBuilder stringBuilder = new StringBuilder(hexChars);
        for(byte b : byteArray){
            // The mask is needed because bytes are signed and >> copies the sign bit. Example:
            // 0xAB is -85, and -85 >> 4 is -6; -6 & 0xF is 10, giving 'a'. Then -85 & 0xF is 11,
            // giving 'b'.
            stringBuilder.append(digits[(b >> 4) & 0xF]);
            stringBuilder.append(digits[b & 0xF]);
        }
        return stringBuilder.toString();
    }

    public static KGWebView destroyWebView(final ViewGroup container, final KGWebView webView) {
        try {
            if(container != null) {
                // The teardown steps go through ThreadUtil.runOnUI because view and WebView
                // methods must run on the UI thread.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        container.removeAllViews();
                    }
                });
            }
            if(webView != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                        webView.onPause();
                        webView.clearHistory();
                        webView.destroyDrawingCache();
                        webView.removeAllViews();
                        webView.destroy();
                    }
                });
            }
        }catch (Exception e){
            KGLog.w(_TAG, "[KGTools | destroyWebView] ==> destroy webview failed", e);
        }
        // Returning null lets a caller write field = destroyWebView(...) and drop its reference in
        // the same statement.
        return null;
    }

    /**
     * 获取Activity对应的ContentView
     */
    public static ViewGroup getActivityContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void closeIO(Closeable... closeables){
        if (closeables == null) return;
        try {
            // An IOException from one stream ends the loop, so the streams after it stay open.
            for (Closeable closeable : closeables) {
                if (closeable != null) closeable.close();
            }
        }
        catch (IOException e) {
            KGLog.w(_TAG, "[KGTools|closeIO]==> close stream failed", e);
        }
    }

    /**
     * @deprecated 废弃
     */
    @Deprecated
    public static String getResPrefix(String appId){
        String resPrefix;
        // A null appId throws from the string switch. The cases listed above default share its
        // branch, so any id outside the five gog__ ids, such as "9999", gets "koa__".
        switch (appId){
            case "2064":
            case "2065":
            case "2067":
            case "2070":
            case "2071":
                resPrefix = "gog__";
                break;
            case "3":
            case "2031":
            case "2062":
            case "2063":
            default:
                resPrefix = "koa__";
                break;
        }
        return resPrefix;
    }

    /**
     * @deprecated 内部使用
     */
    @Deprecated
    public static void showKGView(Activity activity, View kgView){
        if(activity == null || kgView == null){
            return;
        }
        ViewGroup containerView = KGTools.getActivityContentView(activity);
        ViewGroup.LayoutParams lp = kgView.getLayoutParams();
        if(lp == null){
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else {
            // This variant forces existing layout params to fill the parent, while
            // showKGView(View) keeps them unchanged.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // ViewGroup.addView throws if the view already has a parent.
        containerView.addView(kgView, lp);
    }

    /**
     * 显示KGView
     */
    public static void showKGView(View kgView){
        if(currentActivity == null || kgView == null){
            return;
        }
        ViewGroup containerView = KGTools.getActivityContentView(currentActivity);
        ViewGroup.LayoutParams lp = kgView.getLayoutParams();
        if(lp == null){
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        containerView.addView(kgView, lp);
    }

    public static Object getField(String clsName, String fieldName){
        Object value = null;
        try {
            // Class.getField finds only public fields, and get(null) reads a static one. Any
            // failure gives null.
            Field field = Class.forName(clsName).getField(fieldName);
            value = field.get(null);
        } catch (Throwable t) {
            KGLog.w(_TAG, "[KGTools|getField]==> getField failed: className="+clsName+" ;fieldName="+fieldName, t);
        }
        return value;
    }

    public static Object create(String clsName){
        Object instance;
        try{
            // A public no-argument constructor is needed; any failure returns null.
            instance = Class.forName(clsName).newInstance();
        }
        catch (Throwable e){
            instance = null;
            KGLog.w(_TAG, "[KGTools|create]==> create instance failed: "+clsName, e);
        }
        return instance;
    }

    public static void exitApp(){
        // getActivity() must be non-null; the activity is finished before the process is killed.
        getActivity().finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static boolean sendEmail(String emailsStr, String subject, String text) {
        JSONArray eJsonArray = JsonUtil.buildJSONArray(emailsStr);
        List eList = JsonUtil.toList(eJsonArray);
        String[] emails = new String[eList.size()];
        for (int i = 0; i < eList.size(); i++) {
            // Each element is cast to String, so a non-string element throws before the intent is
            // built.
            emails[i] = (String)eList.get(i);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Turns each two-character backslash-n sequence into a real line break; text must not be
        // null.
        intent.putExtra(Intent.EXTRA_TEXT, text.replace("\\n", "\n"));
        try{
            getActivity().startActivity(intent);
            return true;
        }
        catch(Throwable e){
            // Reached when no app handles the intent or no activity is set, and the method then
            // returns false.
            KGLog.w(_TAG, "[KGTools|sendEmail]==> sendEmail failed!", e);
        }
        return false;
    }

    @Deprecated
    public static void resetAndRecycle(Context context){
    }

}
