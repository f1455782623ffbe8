/*
 * Wraps android.util.Log behind one static switch, DEBUG, so no v, d, i, w or e call prints
 * anything unless logging is on, and that includes warnings and errors. A static initializer sets
 * the starting state when the class loads, and KGTools must already hold the app context at that
 * point. It turns logging on when the host app's BuildConfig.DEBUG is true, and otherwise reads an
 * optional boolean resource. The i variants split long text into 4000-character pieces, and the _F
 * variants format through StrUtil before delegating.
 */
package com.lorlabex.tools;

import android.content.res.Resources;
import android.util.Log;

import org.json.JSONObject;

public class KGLog {

    public static final String _TAG = "[sdk-log]";
    /**
     * This is the largest number of characters passed to one Log.i call; longer info messages
     * print as several consecutive lines.
     */
    private static final int CHUNK_SIZE = 4000;

    //是否BUILD_DEBUG包
    private static boolean BUILD_DEBUG;
    //是否输出log
    private static boolean DEBUG;

    static {
        // Reads the host app's generated BuildConfig.DEBUG by reflection, so logging follows the
        // app's build type rather than the library's.
        try {
            String pkgName = KGTools.getAppContext().getPackageName();
            Boolean field = (Boolean) KGTools.getField(pkgName+".BuildConfig", "DEBUG");
            // Any failure in this block lands in the catch and leaves both flags false. This
            // includes getField returning null, which makes the unboxing throw.
            if(field){
                BUILD_DEBUG = field;
                DEBUG = true;
            }
            else{
                Resources resources = KGTools.getAppContext().getResources();
                // getIdentifier returns 0 when the kg_sdk_debug_log resource does not exist, and
                // logging then stays off.
                int res = resources.getIdentifier("kg_sdk_debug_log", "bool", pkgName);
                if(res > 0){
                    BUILD_DEBUG = true;
                    // BUILD_DEBUG becomes true whenever the resource exists, whatever its value;
                    // only DEBUG takes that value.
                    DEBUG = resources.getBoolean(res);
                }
            }
        }
        catch (Exception e){
            Log.w(_TAG, "[KGLog]==> set KGLog debug failed", e);
        }
    }

    public static boolean isLogV() { return DEBUG; }
    public static boolean isLogD() { return DEBUG; }
    public static boolean isLogI() { return DEBUG; }

    /**
     * Calls are ignored only while BUILD_DEBUG and DEBUG are both true. Example: with the resource
     * set to false, setDebug(true) turns logging on, and a later setDebug(false) is then ignored.
     */
    public static void setDebug(boolean d) {
        if(!BUILD_DEBUG || !DEBUG) {
            DEBUG = d;
        }
    }

    @Deprecated
    public static void setLogLevel(int logLevel) {}

    public static void json(JSONObject jsonObj) {}
    public static void json(String msg) {}

    public static void v(String tag, String msg) {
        if (!DEBUG) return;
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Object tr) {
        if (!DEBUG) return;
        // StringBuilder.append(Object) uses String.valueOf, so a null tr prints as "null".
        Log.v(tag, new StringBuilder(128).append(msg).append(tr).toString());
    }

    public static void v(String tag, String msg, Object tr, Object extractableResponse) {
        if (!DEBUG) return;
        Log.v(tag, new StringBuilder(128).append(msg).append(tr).append(extractableResponse).toString());
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) return;
        Log.d(tag, msg);
    }
    public static void d(String tag, String msg, Exception e) {
        if (!DEBUG) return;
        Log.d(tag, msg, e);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!DEBUG) return;
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (!DEBUG) return;
        int length = StrUtil.length(msg);
        // Messages shorter than 4000 characters go out in one call. Longer ones are sliced, so a
        // 9000-character message prints as pieces of 4000, 4000 and 1000.
        if (length >= (CHUNK_SIZE)){
            // The substring calls below need a non-null string, so a null message is dropped here.
            if (msg == null) {
                return;
            }
            // split long messages into chunks
            for (int i = 0; i < length; i += CHUNK_SIZE) {
                try{
                    // Math.min trims the last piece so that i + count never passes the end of the
                    // string.
                    int count = Math.min(length - i, CHUNK_SIZE);
                    Log.i(tag, msg.substring(i, i + count));
                }catch (Exception e) {
                    // If one slice fails, the pieces after it are dropped once this warning is
                    // written.
                    Log.w(tag, "[KGLog|i|1]==> print log info failed", e);
                    return;
                }
            }
        }else {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Object tr) {
        if (!DEBUG) return;
        // The text and the object are joined before measuring, so the split applies to the
        // combined string.
        String logInfo = new StringBuilder(256).append(msg).append(tr).toString();
        int length = StrUtil.length(logInfo);
        if (length >= (CHUNK_SIZE)){
            for (int i = 0; i < length; i += CHUNK_SIZE) {
                try{
                    int count = Math.min(length - i, CHUNK_SIZE);
                    Log.i(tag, logInfo.substring(i, i + count));
                }catch (Exception e) {
                    Log.w(tag, "[KGLog|i|2]==> print log info failed", e);
                    return;
                }
            }
        }else {
            Log.i(tag, logInfo);
        }
    }

    public static void i(String tag, String msg, Object tr, Object extractableResponse) {
        if (!DEBUG) return;
        String logInfo = new StringBuilder(256).append(msg).append(tr).append(extractableResponse).toString();
        int length = StrUtil.length(logInfo);
        if (length >= (CHUNK_SIZE)){
            for (int i = 0; i < length; i += CHUNK_SIZE) {
                try{
                    int count = Math.min(length - i, CHUNK_SIZE);
                    Log.i(tag, logInfo.substring(i, i + count));
                }catch (Exception e) {
                    Log.w(tag, "[KGLog|i|3]==> print log info failed", e);
                    return;
                }
            }
        }else {
            Log.i(tag, logInfo);
        }
    }

    public static void w(String tag, String msg) {
        if (!DEBUG) return;
        Log.w(tag, msg);
    }
    public static void w(String tag, String msg, Exception e) {
        if (!DEBUG) return;
        Log.w(tag, msg, e);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!DEBUG) return;
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (!DEBUG) return;
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        if (!DEBUG) return;
        Log.e(tag, msg, e);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!DEBUG) return;
        Log.e(tag, msg, tr);
    }

    @Deprecated
    public static void format(int priority,
                              String text,
                              Object... formatArgs) {
        if (!DEBUG) return;

        // Priorities other than these five Log constants print nothing.
        switch ( priority ) {
            case Log.VERBOSE:
                v(_TAG, StrUtil.formatStr(text, formatArgs));
                break;
            case Log.DEBUG:
                d(_TAG, StrUtil.formatStr(text, formatArgs));
                break;
            case Log.INFO:
                i(_TAG, StrUtil.formatStr(text, formatArgs));
                break;
            case Log.WARN:
                w(_TAG, StrUtil.formatStr(text, formatArgs));
                break;
            case Log.ERROR:
                e(_TAG, StrUtil.formatStr(text, formatArgs));
                break;
        }
    }

    public static void v_F(String tag, String text, Object... formatArgs) {
        // Checking DEBUG here skips the StrUtil.formatStr call entirely while logging is off.
        if (!DEBUG) return;
        v(tag, StrUtil.formatStr(text, formatArgs));
    }

    public static void d_F(String tag, String text, Object... formatArgs) {
        if (!DEBUG) return;
        d(tag, StrUtil.formatStr(text, formatArgs));
    }

    public static void i_F(String tag, String text, Object... formatArgs) {
        if (!DEBUG) return;
        i(tag, StrUtil.formatStr(text, formatArgs));
    }

    public static void w_F(String tag, String text, Object... formatArgs) {
        if (!DEBUG) return;
        w(tag, StrUtil.formatStr(text, formatArgs));
    }

    public static void e_F(String tag, String text, Object... formatArgs) {
        if (!DEBUG) return;
        e(tag, StrUtil.formatStr(text, formatArgs));
    }

    private static StringBuilder getFileNameAndMethodName() {
        StackTraceElement e = new Exception().getStackTrace()[2];
        String filename = e.getFileName();
        return new StringBuilder()
                .append('[')
                .append(filename, 0, filename.length() - 5)
                .append('|')
                .append(e.getMethodName())
                .append("] ==>\n");
    }

}
