/*
 * Gathers device facts for the SDK: total and free storage, total RAM, the active network type
 * with the client IP, and the app version name. The public static fields act as a cache shared by
 * every caller: ROM_GB, NETWORK_INFO and APP_VERSION_NAME are filled on the first successful call,
 * and later calls return them unchanged. CLIENT_IP is set only as a side effect of getNetworkType.
 * Storage, RAM, network and version lookups go through FunSdk.getActivity(), so an activity must
 * be available. Failures are swallowed and turn into defaults such as 0, -1, "" or "unknown".
 */
package com.obterex.fptickets.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceData {

    /**
     * Empty means not yet fetched, and getVersionName retries the lookup while it stays empty.
     */
    public static String APP_VERSION_NAME = "";
    /**
     * A negative value means not yet computed. After the first call to getRomGB it is a power of
     * two, at least 1.
     */
    public static int ROM_GB = -1;
    /**
     * Once non-empty, getNetworkType returns this without checking again, so a later change of
     * network is not seen.
     */
    public static String NETWORK_INFO = "";
    /**
     * Stays empty until getNetworkType runs for a WiFi or mobile connection. Cached calls do not
     * refresh it.
     */
    public static String CLIENT_IP = "";

    /**
     * Adds the total size of external storage and of the system partition in whole GB, then rounds
     * up to a power of two. For example, 52 GB plus 3 GB gives 55, and the loop doubles 1 to 64.
     * If both reads fail, the sum is 0 and the result is 1.
     */
    public static int getRomGB() {
        if (ROM_GB < 0) {
            int tmp_rom_gb = 0;
            try {
                // External storage counts only when it is mounted. Otherwise only the system
                // partition adds to the sum.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    // Each partition is truncated on its own, so a 2.9 GB partition adds 2.
                    tmp_rom_gb += (int) ((blockSize * totalBlocks) / 1024L / 1024L / 1024L);
                }
            } catch (Throwable ignored) { }
            // This is a separate try, so a failure on external storage does not lose the system
            // partition figure.
            try {
                File path = Environment.getRootDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                tmp_rom_gb += (int) ((blockSize * totalBlocks) / 1024L / 1024L / 1024L);
            } catch (Throwable ignored) { }
            // round up to the next power of two
            ROM_GB = 1;
            // A sum of 0 or 1 leaves ROM_GB at 1, and a sum of exactly 64 stays 64.
            while (ROM_GB < tmp_rom_gb) {
                ROM_GB *= 2;
            }
        }
        return ROM_GB;
    }

    /**
     * Despite the name, this divides by 1024 three times, so the result is free space in whole GB.
     * It adds the non-removable volume and the removable one. Any Throwable stops the sum and
     * returns what has been added so far.
     */
    public static int getRemainingStorageMB() {
        int avalRomGb = 0;
        try {
            String root = getStoragePath(false);
            String sd = getStoragePath(true);
            StatFs stat = new StatFs(root);
            long blockSize = stat.getBlockSize();
            long aCBlocks = stat.getAvailableBlocks();
            avalRomGb += (int) ((aCBlocks * blockSize) / 1024L / 1024L / 1024L);
            // The second volume is skipped when the two lookups return the same path. This happens
            // when no removable volume exists and the lookup falls back to the last volume
            // scanned, which avoids counting one volume twice.
            if (!root.equals(sd)) {
                StatFs stat2 = new StatFs(sd);
                long blockSize2 = stat2.getBlockSize();
                long aCBlocks2 = stat2.getAvailableBlocks();
                avalRomGb += (int) ((aCBlocks2 * blockSize2) / 1024L / 1024L / 1024L);
            }
        } catch (Throwable ignored) { }
        return avalRomGb;
    }

    /**
     * Uses reflection to call StorageManager.getVolumeList and each StorageVolume's getPath and
     * isRemovable. It returns the first volume whose removable flag matches the argument. With no
     * match it returns the last path scanned, or "" if the list is empty or reflection fails.
     * Runtime exceptions outside the four caught types reach the caller.
     */
    private static String getStoragePath(boolean is_removale) {
        StorageManager sm = (StorageManager) FunSdk.getActivity().getSystemService(Context.STORAGE_SERVICE);
        String path = "";
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                // The path is stored before the flag test, which is why a failed search returns
                // the last volume's path instead of "".
                path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (is_removale == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns total RAM in MB, or 0 on any Throwable. API 16 and above reads
     * ActivityManager.MemoryInfo.totalMem in bytes. Older systems parse MemTotal, given in kB,
     * from /proc/meminfo.
     */
    public static long getRamMB() {
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager am = (ActivityManager) FunSdk.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(mi);
                return mi.totalMem / 1024L / 1024L;
            } else {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    // Multiplying by 1024L widens to long before scaling. For example, 3984000 kB
                    // times 1024 is bytes, and dividing by 1024 twice gives 3890 MB. A parse
                    // result of -1 becomes -1024 / 1048576, which truncates to 0.
                    return (parseFileForValue("MemTotal", stream) * 1024L) / 1024L / 1024L;
                } finally {
                    stream.close();
                }
            }
        } catch (Throwable ignored) {
            return 0;

        }
    }

    /**
     * Scans only what a single read returns, at most 1024 bytes. It looks for a line that starts
     * with textToMatch and then extracts the first number after it. It returns -1 when nothing
     * matches, when the stream is at its end, or on an IO or number error.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];

        try {
            int read = stream.read(buffer);

            int j;
            scan:
            for (int i = 0; i < read; ++i) {
                // Only a line start is tested: the buffer start or the byte after a newline (10).
                if (buffer[i] == 10 || i == 0) {
                    if (buffer[i] == 10) {
                        // Skipping the newline also advances the outer index, so i now points at
                        // the line's first character.
                        ++i;
                    }

                    j = i;

                    while (true) {
                        if (j >= read) {
                            // Running out of bytes in the middle of a match ends the whole scan,
                            // because no later line lies within the bytes read.
                            break scan;
                        }

                        int offset = j - i;
                        if (buffer[j] != textToMatch.charAt(offset)) {
                            // A mismatch returns to the outer loop, which moves on to the next
                            // newline.
                            break;
                        }

                        // The match is complete when the last character of textToMatch has
                        // matched. For example, with "MemTotal: 3984000 kB", j stops on the 'l' at
                        // offset 7 and value extraction starts there.
                        if (offset == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }

                        ++j;
                    }
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }

        return -1;
    }

    /**
     * Walks forward from index until a newline. At the first digit it takes the whole run of
     * digits and parses it. It returns -1 if a newline or the end of the buffer comes first.
     */
    private static int extractValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != 10) {
            if (Character.isDigit(buffer[index])) {
                int end;
                for (end = index + 1; end < buffer.length && Character.isDigit(buffer[end]); ++end)
                    ;

                // This String constructor fills each char's high byte with 0, so ASCII digits map
                // straight to their characters.
                String value = new String(buffer, 0, index, end - index);
                // A digit run too long for int throws NumberFormatException, which
                // parseFileForValue catches and turns into -1.
                return Integer.parseInt(value);
            }

            ++index;
        }

        return -1;
    }

    /**
     * Describes the active connection as "no network", "wifi", "<generation>/<subtype
     * name>/<subtype number>" for mobile, or an unknown form, and sets CLIENT_IP as it goes. Every
     * outcome, including "unknown" after a failure, is non-empty, so the first result is cached
     * for good.
     */
    public static String getNetworkType() {
        if (!TextUtils.isEmpty(NETWORK_INFO)) return NETWORK_INFO;
        try {
            Activity activity = FunSdk.getActivity();

            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                NETWORK_INFO = "no network";
            } else {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    NETWORK_INFO = "wifi";
                    // 当前连接模式为 WIFI 时尝试获取 ip 地址
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // WifiInfo.getIpAddress packs the address with its first octet in the low
                        // byte, which intIP2StringIP unpacks.
                        CLIENT_IP = intIP2StringIP(wifiManager.getConnectionInfo().getIpAddress());
                    } catch (Exception e) {
                        // A failed IP lookup is only logged. NETWORK_INFO stays "wifi" and
                        // CLIENT_IP keeps its earlier value.
                        FunLog.w("[sdk-log-help]", "[KGDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = networkInfo.getSubtype();
                    String subTypeName = networkInfo.getSubtypeName();
                    if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                        // For example, an LTE connection whose subtype name is "LTE" gives
                        // "4G/LTE/13".
                        NETWORK_INFO = "5G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        NETWORK_INFO = "4G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        NETWORK_INFO = "3G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_GSM
                            || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        NETWORK_INFO = "2G/" + subTypeName + "/" + subType;
                    } else {
                        NETWORK_INFO = "unknown/" + subTypeName + "/" + subType;
                    }
                    // 当前连接模式为 MOBILE 时尝试获取 ip 地址
                    try {
                        // Walks every interface and keeps overwriting CLIENT_IP, so the last
                        // non-loopback IPv4 address in enumeration order wins. If there is none,
                        // CLIENT_IP is unchanged.
                        for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                            NetworkInterface networkInterface = networkInterfaces.nextElement();
                            for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                                InetAddress inetAddress = inetAddresses.nextElement();
                                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                    CLIENT_IP = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        FunLog.w("[sdk-log-help]", "[KGDevice|getSimpleNetworkType]==> get mobile ip failed", e);
                    }
                } else {
                    // Any active type other than WiFi or mobile lands here.
                    NETWORK_INFO = "unknown/-1/unknown";
                }
            }
        } catch (Throwable ignored) {
            // This also catches the NullPointerException thrown when FunSdk.getActivity() returns
            // null.
            NETWORK_INFO = "unknown";
        }
        return NETWORK_INFO;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }


    /**
     * Caches the package's versionName. If the lookup fails, "" is returned and the next call
     * tries again. A null versionName is returned as null and also leads to a retry, since
     * TextUtils.isEmpty treats null as empty.
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(APP_VERSION_NAME)) return APP_VERSION_NAME;
        try {
            APP_VERSION_NAME = FunSdk.getActivity().getPackageManager().getPackageInfo(FunSdk.getActivity().getPackageName(), 0).versionName;
        } catch (Throwable ignored) {}
        return APP_VERSION_NAME;
    }
}
