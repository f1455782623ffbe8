/*
 * Static helpers that read an asset file into one string and work out the current process name.
 * Process-name lookup tries Application.getProcessName on API 28 and up, then /proc/<pid>/cmdline,
 * then the ActivityManager process list.
 */
package com.obterex.sdk.fpx.core.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {
    /**
     * Reads the asset as UTF-8 and joins lines with no separator, so "a\nb" becomes "ab". Any
     * exception is swallowed, and the text read so far is returned, which is empty if the open
     * fails.
     */
    public static String readFileToString(Context context, String fileName) {
        StringBuffer strBuf = new StringBuffer();
        try {
            InputStream fin = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
            strBuf.append(reader.readLine());
            while (reader.ready()) {
                String line = reader.readLine();
                if (line == null) {
                    line = "";
                }
                strBuf.append(line);
            }
            reader.close();
            fin.close();
        } catch (Exception e) {

        }
        return strBuf.toString();
    }

    public static boolean isMainProcess(Application application) {
        if (application == null) {
            return false;
        }
        String processName;
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            processName = getProcessName(application);
        }
        // The main process is named after the package: for package "com.x", "com.x" gives true and
        // "com.x:push" gives false.
        if (application.getPackageName().equals(processName)) {
            return true;
        }
        return false;
    }

    /**
     * Read process name from CMDLINE file
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        // Falls back to ActivityManager when /proc gives null or an empty string.
        String processName = getProcessName(android.os.Process.myPid());
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameImpl(context);
        }
        return processName;
    }

    public static String getProcessName(int pid) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader =
                    new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes every character at or below a space, so trailing NUL bytes in
                // cmdline are stripped too.
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            return null;
        } catch (Throwable e) {
            throw e;
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    //ignore it
                }
            }
        }
    }

    private static String getProcessNameImpl(Context context) {
        try {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running processes for this pid and returns null if none matches, its name
            // is empty, or any exception occurs.
            if (manager.getRunningAppProcesses() != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process :
                        manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        if (!TextUtils.isEmpty(process.processName)) {
                            return process.processName;
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        return null;
    }
}
