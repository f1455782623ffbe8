/*
 * Gathers device facts for reporting: total storage, free storage, total RAM, network type with
 * the local IPv4 address, and the app version name. The values come from Android system services,
 * StatFs, reflection on storage volumes and /proc/meminfo. ROM_GB is filled on the first call.
 * NETWORK_INFO and APP_VERSION_NAME are filled once they are non-empty and are then returned
 * unchanged. CLIENT_IP is written only as a side effect of getNetworkType. Every public method
 * swallows errors and returns a fallback such as 0, 1, "" or "unknown" instead of throwing.
 */
package com.obterex.sdk.bi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
     * -1 marks the value as not yet computed. After the first call it is at least 1, so the
     * measurement runs once per process.
     */
    public static int ROM_GB = -1;
    public static int getRomGB() {
        if (ROM_GB < 0) {
            int gb = 0;
            try{
                //SD卡的总空间
                String sdStatus = Environment.getExternalStorageState();
                if(Environment.MEDIA_MOUNTED.equals(sdStatus)){ //检测sd是否可用
                    File path= Environment.getExternalStorageDirectory();   //取得 sdcard 文件路径
                    StatFs stat=new StatFs(path.getPath());
                    long blockSize=stat.getBlockSize();             //获取block的Size
                    long availableBlocks=stat.getBlockCount();      //获取Block总数
                    long allData=availableBlocks*blockSize; //总空间=block的Size*Block总数

                    // Integer division drops the fraction, so 52.9 GB of shared storage counts as
                    // 52.
                    gb = (int)(allData / 1024 / 1024 / 1024);
                }
            } catch (Throwable e) {
            }

            try{
                //ROM总空间
                File path= Environment.getRootDirectory();
                // The system partition's size is added to the shared-storage size; either part
                // that throws contributes 0.
                StatFs stat=new StatFs(path.getPath());
                long blockSize=stat.getBlockSize();
                long availableBlocks=stat.getBlockCount();
                long allData=availableBlocks*blockSize;

                gb += (int)(allData / 1024 / 1024 / 1024);
            } catch (Throwable e) {
            }

            // Rounds the sum up to a power of two. For example, 52 + 3 = 55 steps through 1, 2, 4
            // and on to 64, so the result is 64; a sum of 0 leaves 1.
            ROM_GB = 1;
            while (ROM_GB < gb) {
                ROM_GB *= 2;
            }
        }

        return ROM_GB;
    }

    //获取磁盘剩余空间,按GB计算
    public static int getRemainingStorageMB() {
        int gb = 0;
        try{
            // Looks up the first non-removable and the first removable volume paths. The sum
            // counts the free blocks available to the app on each volume, in whole gigabytes.
            String savePathExternal = getStoragePath(false);
            String savePathRemovable = getStoragePath(true);

            // An empty path makes StatFs throw. The outer catch then returns 0, or the external
            // total if only the removable volume failed.
            StatFs statFsExternal = new StatFs(savePathExternal);

            final long block_size_ext = statFsExternal.getBlockSize();

            final long avail_block_ext = statFsExternal.getAvailableBlocks();

            final long avail_size_ext = (block_size_ext * avail_block_ext) / 1024 / 1024 / 1024;

            gb += (int)avail_size_ext;

            // With no removable volume, getStoragePath(true) returns the last volume scanned. On a
            // single-volume device that is the internal volume, and this check keeps it from being
            // counted twice.
            if (!savePathExternal.equals(savePathRemovable)){
                StatFs statFsRem = new StatFs(savePathRemovable);
                final long block_size_rem = statFsRem.getBlockSize();
                final long avail_block_rem = statFsRem.getAvailableBlocks();
                final long avail_size_rem = (block_size_rem * avail_block_rem) / 1024 / 1024 / 1024;

                gb += (int)avail_size_rem;
            }



        } catch (Throwable e) {
        }

        return gb;
    }

    /*
     * 获取手机装载内存路径
     * isRemovable True返回外部设备，False返回内置卡
     * */
    private static String getStoragePath(boolean isRemovable) {
        String path = "";
        // Works through reflection on getVolumeList, getPath and isRemovable. Exceptions other
        // than the four caught types, such as a NullPointerException when getActivity returns null
        // or a failed cast, reach the caller.
        StorageManager storageManager = (StorageManager) FunSdk.getActivity().getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;

        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                path = ((String) getPath.invoke(storageVolumeElement));
                // Returns the first volume whose removable flag matches. If none matches, path
                // holds the last volume scanned, or "" when the list is empty or reflection failed
                // before any path was read.
                if (isRemovable == ((Boolean) isRemovableMethod.invoke(storageVolumeElement))) {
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
     * API 16 开始获取总RAM总量为：((ActivityManager) FunSdk.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo).totalMem 的方式
     * 之前的版本获取总RAM总量是通过 读取/proc/meminfo 文件获取
     */
    public static long getRamMB() {
        try{
            int totalMemorySize = 0;

            // JELLY_BEAN is API 16, where MemoryInfo.totalMem is available. Both branches leave
            // kilobytes in an int before the division to megabytes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) FunSdk.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memInfo);
                // For example, 4,294,967,296 bytes becomes 4,194,304 KB here and 4096 MB below.
                totalMemorySize = (int)(memInfo.totalMem / 1024);
            } else {
                FileInputStream is = new FileInputStream("/proc/meminfo");

                try {
                    totalMemorySize = parseFileForValue("MemTotal", is);
                } finally {
                    // Ensure to close the file
                    is.close();
                }
            }

            // A -1 from the meminfo parser divides to 0 MB, the same as the failure result.
            long mb = totalMemorySize / 1024L;

            return mb;
        } catch (Throwable e) {
        }

        return 0;
    }

    private static int parseFileForValue(String textToMatch, FileInputStream is) {
        // Only one read of up to 1024 bytes is scanned, so a key that lies beyond that first chunk
        // is not found and -1 is returned.
        byte[] buffer = new byte[1024];

        try {
            int length = is.read(buffer);

            for (int i = 0; i < length; i++) {
                // A match can start only at position 0 or at the byte after a newline; i is moved
                // past the newline before the compare.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }

                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;

                        // Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(textIndex)) {break;}
                        // On the key's last character, such as the l of MemTotal in "MemTotal:
                        // 3882924 kB", the value is read from that point onward.
                        if (textIndex == textToMatch.length() - 1) {return extractValue(buffer, j);}
                    }
                }
            }
        } catch (IOException | NumberFormatException ignored) {}
        return -1;
    }

    private static int extractValue(byte[] buffer, int index) {
        // Skips non-digits up to the end of the line, then parses the first run of digits, so ":
        // 3882924 kB" gives 3882924. If no digit appears before a newline or the buffer end, -1 is
        // returned.
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {index++;}
                // This String constructor gives every char a high byte of 0, so ASCII digit bytes
                // map directly to their characters.
                String str = new String(buffer, 0, start, index - start);
                // A digit run too long for an int throws NumberFormatException, which
                // parseFileForValue turns into -1.
                return Integer.parseInt(str);
            }
            index++;
        }
        return -1;
    }

    public static String NETWORK_INFO = "";
    /**
     * Set only on the Wi-Fi and mobile paths of getNetworkType, and not refreshed once
     * NETWORK_INFO is cached.
     */
    public static String CLIENT_IP = "";
    public static String getNetworkType() {
        // The first non-empty result is kept for the whole process, including "no network" and
        // "unknown", so later network changes are never reported.
        if (!TextUtils.isEmpty(NETWORK_INFO)) {
            return NETWORK_INFO;
        }

        try{
            Activity ctx = FunSdk.getActivity();
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo == null) {
                NETWORK_INFO = "no network";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NETWORK_INFO = "wifi";

                try {
                    WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    CLIENT_IP = intIP2StringIP(ipAddress);
                } catch (Exception e) {
                    FunLog.w("[KGDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int type = networkInfo.getSubtype();
                String typeName = networkInfo.getSubtypeName();
                // Mobile results take the form generation/subtype name/subtype number, such as
                // "4G/LTE/13"; a subtype in none of the lists becomes "unknown/<name>/<number>".
                if (type == TelephonyManager.NETWORK_TYPE_NR) { // 20
                    NETWORK_INFO = "5G/" + typeName + "/" + type;
                } else if (type == TelephonyManager.NETWORK_TYPE_LTE) {  // 13
                    NETWORK_INFO = "4G/" + typeName + "/" + type;
                } else if (type == TelephonyManager.NETWORK_TYPE_UMTS
                        || type == TelephonyManager.NETWORK_TYPE_HSDPA
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || type == TelephonyManager.NETWORK_TYPE_HSUPA
                        || type == TelephonyManager.NETWORK_TYPE_HSPA
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || type == TelephonyManager.NETWORK_TYPE_HSPAP
                        || type == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || type == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    NETWORK_INFO = "3G/" + typeName + "/" + type;
                } else if (type == TelephonyManager.NETWORK_TYPE_GPRS
                        || type == TelephonyManager.NETWORK_TYPE_GSM
                        || type == TelephonyManager.NETWORK_TYPE_IDEN
                        || type == TelephonyManager.NETWORK_TYPE_EDGE
                        || type == TelephonyManager.NETWORK_TYPE_CDMA
                        || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    NETWORK_INFO = "2G/" + typeName + "/" + type;
                } else {
                    NETWORK_INFO = "unknown/" + typeName + "/" + type;
                }

                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // Every interface and address is scanned, and each non-loopback IPv4
                            // address overwrites the previous one, so the last one found wins.
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                CLIENT_IP = inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    FunLog.w("[KGDevice|getSimpleNetworkType]==> get mobile ip failed", e);
                }

            } else {
                // A connection that is neither Wi-Fi nor mobile lands here.
                NETWORK_INFO = "unknown/-1/unknown";
            }
        } catch (Throwable e) {
            NETWORK_INFO = "unknown";
        }

        return NETWORK_INFO;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) +
                "." + (ip >> 24 & 0xFF);
    }

    public static String APP_VERSION_NAME = "";
    public static String getVersionName() {
        // An empty or null version name is not cached, so a failed lookup is retried on the next
        // call.
        if (!TextUtils.isEmpty(APP_VERSION_NAME)) {
            return APP_VERSION_NAME;
        }

        try {
            APP_VERSION_NAME = FunSdk.getActivity().getPackageManager().getPackageInfo(FunSdk.getActivity().getPackageName(), 0).versionName;
        } catch (Throwable e) {
        }

        return APP_VERSION_NAME;
    }
}
