/*
 * Static logger that writes every message under one tag and only while logging is enabled. Plain
 * messages go through log, which splits long text into pieces before switchLog picks the Log
 * method for the level. The varargs overloads first run format, which swaps each brace pair for
 * the next argument and expands Throwable arguments into stack traces. The formatted warning and
 * all error overloads bypass log and call Log directly, so they are never split.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

@SuppressWarnings("unused")
public final class FunLog {

    /**
     * Defaults to false, so nothing is printed until setLogEnable(true); each public method checks
     * it before doing any work.
     */
    private static boolean DEBUG;

    public static final String TAG = "F+Sdk";

    /**
     * Long messages are cut at this length, likely to stay under the logcat line limit; a
     * 9000-character message prints as 4000, 4000 and 1000 characters.
     */
    private static final int CHUNK_SIZE = 4000;

    public static void setLogEnable(boolean enable) {
        DEBUG = enable;
    }

    /**
     * Returns the flag autoboxed, so the result is never null.
     */
    public static Boolean getLogEnable() {
        return DEBUG;
    }

    public static void v(String msg) {
        if (DEBUG) {
            log(Log.VERBOSE, msg);
        }
    }

    public static void v(String format, Object... objects) {
        if (DEBUG) {
            log(Log.VERBOSE, format(format, objects));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String format, Object... objects) {
        if (DEBUG) {
            log(Log.DEBUG, format(format, objects));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String format, Object... objects) {
        if (DEBUG) {
            log(Log.INFO, format(format, objects));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(Log.WARN, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void w(String format, Object... objects) {
        if (DEBUG) {
            Log.w(TAG, format(format, objects));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void e(String format, Object... objects) {
        if (DEBUG) {
            Log.e(TAG, format(format, objects));
        }
    }

    private static void log(int level, String msg) {
        if (msg == null) {
            return;
        }
        int max = msg.length();
        // The split path is taken even at exactly 4000 characters, and then prints a single piece.
        if (max >= CHUNK_SIZE) {
            // long messages are printed in chunks
            try {
                for (int i = 0; i < max; i += CHUNK_SIZE) {
                    int end = Math.min(max - i, CHUNK_SIZE) + i;
                    switchLog(level, msg.substring(i, end));
                }
            } catch (Exception ex) {
                Log.w(TAG, "[FunLog|log] print log info failed: " + msg, ex);
            }
        } else {
            switchLog(level, msg);
        }
    }

    /**
     * Any level other than these five prints nothing.
     */
    private static void switchLog(int level, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
        }
    }

    /**
     * Returns the template unchanged when it is empty or there are no arguments. For example, "a
     * {} b {}" with 1 and 2 yields "a 1 b 2". Text between the braces is dropped, so "{x}" also
     * works as a placeholder.
     */
    private static String format(String str, Object... objects) {
        try {
            if (TextUtils.isEmpty(str) || objects.length == 0) {
                return str;
            }

            StringBuilder sb = new StringBuilder(str.length() * 2);
            int sign = 0, idx = 0, last = 0, start = 0, argIdx = 0, length = str.length();
            for (int n = 0; n < length; n++) {
                char ch = str.charAt(n);
                if (ch == '{') {
                    last = n;
                } else if (ch == '}') {
                    sign++;
                    idx = n;
                }
                // A placeholder is complete once a '}' comes after the latest '{'; the text since
                // the previous placeholder is copied, and then the next argument.
                if (sign > 0 && idx > last) {
                    sb.append(str, start, last);
                    // A Throwable argument is replaced by a newline and its full printed stack
                    // trace instead of its toString.
                    if (objects[argIdx] instanceof Throwable) {
                        sb.append('\n').append(getStackTrace((Throwable) objects[argIdx]));
                    } else {
                        sb.append(objects[argIdx]);
                    }
                    argIdx++;
                    start = idx + 1;
                    sign = 0; // 重置
                }
            }
            sb.append(str, start, str.length());

            // arguments without a placeholder are appended at the end
            if (argIdx < objects.length) {
                // Leftover arguments follow a dashed separator, each as " $<value>", or as its
                // stack trace if it is a Throwable.
                sb.append("\n--------------------------------------------------\n");
                for (; argIdx < objects.length; argIdx++) {
                    if (objects[argIdx] instanceof Throwable) {
                        sb.append('\n').append(getStackTrace((Throwable) objects[argIdx]));
                    } else {
                        sb.append(" $<").append(objects[argIdx]).append('>');
                    }
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            // With more placeholders than arguments the array index throws; the warning then logs
            // the template and every argument, and the caller receives an empty string.
            StringBuilder sb = new StringBuilder(str.length() * 2);
            sb.append("[FunLog|format] str format failed: ").append(str).append('#');
            for (Object obj : objects) {
                sb.append(obj).append('|');
            }
            w(sb.toString(), ex);
        }
        return "";
    }

    private static String getStackTrace(Throwable th) {
        Throwable ex = th;
        while (ex != null) {
            ex = ex.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the throwable's own frames followed by its cause chain.
        th.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void logVersion(String moduleName, String fpxVersion, String sdkVersion, String gcid) {
        // "F+Version" has no braces, so the version text is treated as a leftover argument: the
        // output is "F+Version", the separator, then " $<module: …>".
        d("F+Version", "module: " + moduleName + " * fpxVer: " + fpxVersion + " * sdkVer: " + sdkVersion + "#" + gcid);
    }
}
