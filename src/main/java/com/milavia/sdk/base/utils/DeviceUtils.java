/*
 * Gathers device and app facts for the SDK. Static device facts are read once into one shared
 * FPDeviceInfo on the first getDeviceInfo call after the app context exists. Later edits come
 * through overrideDeviceInfo or direct field writes, and getDeviceInfos serializes every public
 * field by reflection. Other getters read live values on each call, such as memory, battery, CPU
 * share, screen size and server-calibrated time.
 */
package com.milavia.sdk.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息. 设备/玩家 UUID 由 {@link FunDevice} 保存.
 */
public final class DeviceUtils {

    /**
     * 设备信息，全局共享、可被修改(服务端下发的 IP / 时间校准, 接入方 overrideDeviceInfo).
     * imei, gaid, gpuType, graphicsAPI, deviceLevel are not collected here (IMEI needs a phone-state
     * permission the SDK lacks, the others come from Play services or the game engine); they keep
     * their defaults until set through overrideDeviceInfo.
     */
    public static class FPDeviceInfo {
        public String networkInfo = "";
        public String os = "android";
        public String androidId = "";
        public String imei = "";
        public String gaid = "";
        public String outClientIP = "";
        public String cpuType = "";
        public String gpuType = "";
        public String deviceLevel = "0";
        public String graphicsAPI = "";
        public String deviceType = "";
        public String deviceLang = "";
        public String deviceModelCode = "";
        /**
         * 服务器时间 - SystemClock.elapsedRealtime(), 0 表示未校准
         */
        public long timeCalibration;
        public int cpuMaxFreqKHz;
        public int deviceLevel_int;
        public int romGB;
        public boolean isRoot;
    }

    private static final String UNKNOWN = "unknown";
    /**
     * One instance for the whole process; getDeviceInfo returns this very object, so a write by
     * any caller is seen by all.
     */
    private static final FPDeviceInfo sDeviceInfo = new FPDeviceInfo();
    /**
     * Volatile so that the unlocked check in getDeviceInfo sees a collection finished on another
     * thread.
     */
    private static volatile boolean sCollected;

    /**
     * The device facts are collected once, on the first call after the app context is set.
     */
    public static FPDeviceInfo getDeviceInfo() {
        // This unlocked check skips the lock once collection is done. Until the app context exists
        // nothing is collected, the defaults are returned, and a later call tries again.
        if (!sCollected) collect();
        return sDeviceInfo;
    }

    /**
     * @return FPDeviceInfo 的 JSON 字符串
     */
    public static String getDeviceInfos() {
        FPDeviceInfo info = getDeviceInfo();
        JSONObject jo = new JSONObject();
        // getFields lists every public field, including timeCalibration and the int and boolean
        // fields; their order is not fixed, so the JSON key order may vary.
        for (Field field : FPDeviceInfo.class.getFields()) {
            try {
                FunJson.put(jo, field.getName(), field.get(info));
            } catch (IllegalAccessException e) {
                FunLog.w("[DeviceUtils|getDeviceInfos] " + field.getName(), e);
            }
        }
        return jo.toString();
    }

    /**
     * 覆盖设备信息. Keys match FPDeviceInfo field names ignoring case and '_' (e.g. "gaid",
     * "device_level", "gpu_type"); unknown keys and null values are skipped.
     */
    public static void overrideDeviceInfo(Map<String, Object> properties) {
        // When the app context already exists, collecting first keeps a later collection from
        // overwriting the overrides of collected fields such as androidId.
        FPDeviceInfo info = getDeviceInfo();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            Field field = findField(entry.getKey());
            if (field == null || value == null) continue;
            try {
                Class<?> type = field.getType();
                String str = String.valueOf(value);
                if (type == int.class) {
                    // A Number is truncated, so 2.9 becomes 2. Any other value is parsed, and text
                    // like "high" throws, is logged, and leaves the field as it was.
                    field.setInt(info, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(str));
                } else if (type == long.class) {
                    field.setLong(info, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(str));
                } else if (type == boolean.class) {
                    // Text counts as true only for exactly "true" or "1"; "TRUE" or "yes" set
                    // false.
                    field.setBoolean(info, value instanceof Boolean ? (Boolean) value : "true".equals(str) || "1".equals(str));
                } else {
                    // Every remaining field is a String, so the value's String.valueOf form is
                    // stored, with 3 becoming "3".
                    field.set(info, str);
                }
                // Both forms of the device level are reported, so they are kept in step.
                if ("deviceLevel".equals(field.getName())) {
                    // Only a change to the string deviceLevel updates the int; a key that names
                    // deviceLevel_int sets just the number.
                    info.deviceLevel_int = FunStrUtil.toInt(info.deviceLevel);
                }
            } catch (Exception e) {
                FunLog.w("[DeviceUtils|overrideDeviceInfo] " + entry.getKey(), e);
            }
        }
    }

    private static Field findField(String key) {
        if (key == null) return null;
        // Underscores are dropped on both sides before a case-insensitive compare, so
        // "device_level" and "DEVICELEVEL" both find deviceLevel, and "device_level_int" finds
        // deviceLevel_int.
        String name = key.replace("_", "");
        for (Field field : FPDeviceInfo.class.getFields()) {
            if (field.getName().replace("_", "").equalsIgnoreCase(name)) return field;
        }
        return null;
    }

    /**
     * 经服务器校准的当前时间(毫秒)，未校准时为系统时间
     */
    public static long getFPCurrentTimeMillis() {
        long calibration = sDeviceInfo.timeCalibration;
        // The offset is added to elapsedRealtime, which ignores changes to the wall clock: with an
        // offset of 999,800 and an elapsedRealtime of 500, the result is 1,000,300.
        return calibration == 0 ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + calibration;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(FunSdk.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return 首次安装时间(毫秒), 读取失败为 0
     */
    public static long getAppInstallTs() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.firstInstallTime;
    }

    public static String getDeviceType() {
        return FunDevice.getDeviceType();
    }

    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统语言, 如 en-US
     */
    public static String getDeviceLang() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * 分辨率(物理像素) "宽x高", 无法获取时为 "unknown"
     */
    public static String getResolution() {
        DisplayMetrics dm = realMetrics();
        return dm == null ? UNKNOWN : dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 屏幕对角线尺寸(英寸, 一位小数), 无法获取时为 "unknown"
     */
    public static String getDisplaySize() {
        DisplayMetrics dm = realMetrics();
        if (dm == null || dm.xdpi <= 0 || dm.ydpi <= 0) return UNKNOWN;
        // Each side's pixels divided by its dpi give inches: 1080 px at 400 dpi and 2400 px at 400
        // dpi give 2.7 and 6.0, whose hypotenuse of 6.58 prints as "6.6".
        double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
        // Locale.US keeps the decimal point a '.' whatever the device language.
        return String.format(Locale.US, "%.1f", inches);
    }

    public static String getDeviceId() {
        return FunDevice.getDeviceId();
    }

    public static String getDeviceUUID() {
        return FunDevice.getDeviceUUID();
    }

    public static String getPlayerUUID() {
        return FunDevice.getPlayerUUID();
    }

    public static void refreshPlayerUUID() {
        FunDevice.resetPlayerUUID();
    }

    public static String getPackageName(Context context) {
        return AppUtils.getPackageName(context);
    }

    /**
     * 可用内存(RAM, MB). A null context (no activity yet) falls back to the app context.
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memInfo = memoryInfo(context != null ? context : FunSdk.getAppContext());
        // Bytes are divided down to whole MB, so 3,221,225,472 bytes give "3072".
        return String.valueOf(memInfo.availMem / 1024 / 1024);
    }

    /**
     * 总内存(RAM, 字节)
     */
    public static long getTotalMemory() {
        return memoryInfo(FunSdk.getAppContext()).totalMem;
    }

    public static boolean isDeviceEmulate() {
        // Any single marker of a stock emulator or Genymotion image is enough to answer true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || Build.MANUFACTURER.contains("Genymotion");
    }

    /**
     * 本进程 CPU 占用率(%, 两位小数): 进程 CPU 时间 / 运行时长 / 核数. "0" below API 24.
     */
    public static String getCpuRate() {
        // Process.getStartElapsedRealtime first exists in API 24, hence the early return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return "0";
        long wall = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        if (wall <= 0) return "0";
        // For example, 2,000 ms of CPU over 10,000 ms since start on 4 cores gives 100 × 2000 /
        // 10000 / 4 = "5.00".
        float rate = 100f * Process.getElapsedCpuTime() / wall / Runtime.getRuntime().availableProcessors();
        return String.format(Locale.US, "%.2f", rate);
    }

    /**
     * 电量百分比
     */
    public static int getBatteryInfo() {
        BatteryManager bm = (BatteryManager) FunSdk.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private static synchronized void collect() {
        Context context = FunSdk.getAppContext();
        // Re-checked under the lock, so a thread that waited here does not collect again; a
        // missing app context leaves sCollected false for a retry.
        if (sCollected || context == null) return;
        FPDeviceInfo info = sDeviceInfo;
        info.networkInfo = networkInfo(context);
        info.androidId = getAndroidId();
        info.deviceType = getDeviceType();
        info.deviceLang = getDeviceLang();
        info.deviceModelCode = Build.DEVICE;
        info.cpuType = Build.HARDWARE;
        info.cpuMaxFreqKHz = cpuMaxFreqKHz();
        info.romGB = romGB();
        info.isRoot = isRoot();
        // Set last, so a reader that sees true also sees the filled fields.
        sCollected = true;
    }

    /**
     * "wifi", "<type>/<subtype>" (e.g. "MOBILE/LTE"), "no network", or "unknown" on failure.
     */
    @SuppressWarnings("deprecation")
    private static String networkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as "no network".
            if (ni == null || !ni.isConnected()) return "no network";
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            return ni.getTypeName() + "/" + ni.getSubtypeName();
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|networkInfo] failed", e);
            return UNKNOWN;
        }
    }

    /**
     * 各核 cpuinfo_max_freq 的最大值(kHz), 读取失败为 0
     */
    private static int cpuMaxFreqKHz() {
        int max = 0;
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            // Each core's file is read on its own; a missing or empty file throws and is skipped,
            // and the maximum of the rest is kept.
            try (BufferedReader reader = new BufferedReader(new FileReader(
                    "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"))) {
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception ignored) {
            }
        }
        return max;
    }

    /**
     * 内部存储(data 分区)总容量, GB 向上取整
     */
    private static int romGB() {
        try {
            long total = new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
            // Bytes are divided by 2^30 and rounded up, so 64,000,000,000 bytes (59.6) give 60.
            return (int) Math.ceil(total / (1024d * 1024 * 1024));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isRoot() {
        // Test-keys in the build tags, or any listed su binary or Superuser.apk being present,
        // answers true; nothing is executed.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static PackageInfo packageInfo() {
        Context context = FunSdk.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|packageInfo] failed", e);
            // Callers read null as "" for the version name and 0 for the install time.
            return null;
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        return memInfo;
    }

    private static DisplayMetrics realMetrics() {
        Context context = FunSdk.getAppContext();
        if (context == null) return null;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
