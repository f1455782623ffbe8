/*
 * Gates every log call on one static switch and writes to Android's log under a single tag. The
 * plain-message v, d, i and w calls go through log(). log() drops null, splits long text into
 * chunks and routes each chunk by level in switchLog(). The varargs overloads first build their
 * text in format(). The w overloads that take a Throwable or arguments, and every e overload, call
 * Log directly, so their text is never split.
 */
package com.obterex.sdk.tool.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class FunLog {
    public static final String TAG = "F+Sdk";

    /**
     * Largest piece handed to one Log call; a message of this length or longer is printed in
     * slices.
     */
    private static final int CHUNK_SIZE = 4000;

    /**
     * Off by default, so nothing prints until setLogEnable(true) is called, and format() only runs
     * while it is on.
     */
    private static boolean DEBUG = false;

    /**
     * 设置该值来控制是否打印日志，所有日志打印请使用该类提供的方法
     */
    public static void setLogEnable(boolean enable) {
        DEBUG = enable;
    }

    public static void v(String msg) {
        if (DEBUG) {
            log(Log.VERBOSE, msg);
        }
    }

    public static void v(String format, Object... args) {
        if (DEBUG) {
            log(Log.VERBOSE, format(format, args));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            log(Log.DEBUG, format(format, args));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String format, Object... args) {
        if (DEBUG) {
            log(Log.INFO, format(format, args));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(Log.WARN, msg);
        }
    }

    public static void w(String msg, Throwable e) {
        if (DEBUG) {
            Log.w(TAG, msg, e);
        }
    }

    public static void w(String format, Object... args) {
        if (DEBUG) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (DEBUG) {
            Log.e(TAG, msg, e);
        }
    }

    public static void e(String format, Object... args) {
        if (DEBUG) {
            Log.e(TAG, format(format, args));
        }
    }

    private static void log(int level, String msg) {
        if (msg == null) {
            return;
        }

        // 过长的日志分段打印
        final int length = msg.length();
        // A 9000-character message prints as slices [0,4000), [4000,8000) and [8000,9000); the
        // min() caps the last slice at what remains.
        if (length >= CHUNK_SIZE) {
            try {
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    switchLog(level, msg.substring(i, i + Math.min(length - i, CHUNK_SIZE)));
                }
            } catch (Exception e) {
                // If slicing or printing throws, the whole message goes out as one warning
                // together with the exception.
                Log.w(TAG, "[FunLog|log] print log info failed: " + msg, e);
            }
        } else {
            switchLog(level, msg);
        }
    }

    /**
     * Maps a level constant to the matching Log call; any other value, Log.ASSERT included, prints
     * nothing.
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
            default:
                break;
        }
    }

    /**
     * 按顺序将每个 {...} 占位符替换为下一个参数，未用到的参数追加在分隔线之后
     */
    private static String format(String format, Object... args) {
        try {
            // Null or empty text, or no arguments, comes back untouched, so braces in such
            // messages stay literal.
            if (TextUtils.isEmpty(format) || args.length == 0) {
                return format;
            }

            final StringBuilder sb = new StringBuilder(format.length() * 2);
            final int length = format.length();
            int start = 0;
            int index = 0;
            int closeCount = 0;
            int startOffset = 0;
            int endOffset = 0;

            // A placeholder ends at a '}' found after the latest '{'. The text between the braces
            // is ignored and arguments are used strictly in order. For "a {0} b {1}" with x and y,
            // the '}' at 4 copies "a " and then x, and the scan resumes at 5, giving "a x b y".
            for (int i = 0; i < length; i++) {
                final char ch = format.charAt(i);
                if (ch == '{') {
                    startOffset = i;
                } else if (ch == '}') {
                    closeCount++;
                    endOffset = i;
                }
                if (closeCount > 0 && endOffset > startOffset) {
                    sb.append(format, start, startOffset);
                    // If there are more placeholders than arguments, this index runs past the
                    // array; the catch below then logs a warning and the result is an empty
                    // string.
                    final Object arg = args[index];
                    // A Throwable argument becomes its printed stack trace on a new line instead
                    // of its toString().
                    if (arg instanceof Throwable) {
                        sb.append('\n').append(getStackTrace((Throwable) arg));
                    } else {
                        sb.append(arg);
                    }
                    index++;
                    start = endOffset + 1;
                    closeCount = 0;
                }
            }

            sb.append(format, start, format.length());
            // Arguments left over after the placeholders follow a dashed line, each written as "
            // $<value>". logVersion passes text with no placeholder, so its details land here
            // after "F+Version".
            if (index < args.length) {
                sb.append("\n--------------------------------------------------\n");
                for (int i = index; i < args.length; i++) {
                    final Object arg = args[i];
                    if (arg instanceof Throwable) {
                        sb.append('\n').append(getStackTrace((Throwable) arg));
                    } else {
                        sb.append(" $<").append(arg).append('>');
                    }
                }
            }

            return sb.toString();
        } catch (Exception e) {
            final StringBuilder sb = new StringBuilder(format.length() * 2);
            sb.append("[FunLog|format] str format failed: ").append(format).append('#');
            for (Object arg : args) {
                sb.append(arg).append('|');
            }
            w(sb.toString(), e);
            return "";
        }
    }

    /**
     * Captures what printStackTrace prints, cause chain included, as a string.
     */
    private static String getStackTrace(Throwable e) {
        Throwable cause = e;
        while (cause != null) {
            cause = cause.getCause();
        }

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void logVersion(String module, String fpxVer, String sdkVer, String gcid) {
        d("F+Version", "module: " + module + " * fpxVer: " + fpxVer + " * sdkVer: " + sdkVer + "#" + gcid);
    }
}
