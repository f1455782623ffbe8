/*
 * Builds BI event payloads and hands them to BIReport, or parks them for later while the log agent
 * is not yet initialized. traceEvent is the hub. Before init it serializes the raw basic, detail
 * and properties maps into a ReportCacheEvent for BIReport.preEvent, and reportCache later reads
 * up to 10 cached rows from CacheDBHelper, turns their JSON back into maps and replays them
 * through traceEvent. After init the tag picks the payload layout: "rum", "eagle" (risk), or the
 * default BI1.0 shape, whose properties come from the P0/P1/P2 groups chosen by BaseFieldManager.
 * Field writes mostly go through mapPut, which stores null values as "".
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunChannelReader;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;
import com.obterex.sdk.bi.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaseComponent {
    private String appsFlyers_id;

    /**
     * Holder idiom: the JVM initializes this nested class lazily and thread-safely, so the single
     * instance is created on the first getInstance call.
     */
    private static class InstanceImpl {
        private static final BaseComponent mInstance = new BaseComponent();
    }

    public static BaseComponent getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 适用于event中所有参数均处在同一层级的Map，将默认采用BI1.0格式上报
     * 适用于BI1.0格式上报
     */
    public void traceEvent(String ev, String tag, Map<String, Object> basicData, Map<String, Object> properties) {
        // The first map goes into the detail slot, and an empty HashMap is passed as basic, so no
        // caller fields are merged into the top level; the event is not sent immediately.
        traceEvent(ev, tag, false, basicData, properties, new HashMap<String, Object>());
    }

    /**
     * 适用于BI2.0格式上报
     */
    public void traceEvent(String ev, String tag, Map<String, Object> detail, Map<String, Object> properties, Map<String, Object> basic) {
        // Same as the six-argument form with isImmediately set to false.
        traceEvent(ev, tag, false, detail, properties, basic);
    }

    /**
     * 本地是否由于未初始化缓存tag
     */

    public void traceEvent(String ev, String tag, boolean isImmediately, Map<String, Object> detail, Map<String, Object> properties, Map<String, Object> basic) {
        // Before FunLogAgent is initialized, nothing is enriched. The raw maps are stored as JSON
        // strings via preEvent, and reportCache later feeds them back into this same method.
        if (!FunLogAgent.getInstance().isInit()) {
            ReportCacheEvent cacheEvent = new ReportCacheEvent();
            cacheEvent.setTag(tag);
            cacheEvent.setEventName(ev);
            // event_ts is captured now, so a replayed event keeps the time it was traced rather
            // than the replay time. When the caller passes a map, the timestamp is written into
            // that map.
            if (basic == null) {
                basic = new ConcurrentHashMap<>();
            }
            mapPut(basic, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
            cacheEvent.setBasic(new JSONObject(basic).toString());
            if (detail != null) {
                cacheEvent.setDetail(new JSONObject(detail).toString());
            }
            if (properties != null) {
                cacheEvent.setExtendProperties(new JSONObject(properties).toString());
            }
            cacheEvent.setImmediately(isImmediately);
            BIReport.getInstance().preEvent(cacheEvent);
            return;
        }

        // Initialized but without a config, the event is dropped: it is neither sent nor cached.
        if (FunLogAgent.getInstance().getConfig() == null) {
            return;
        }

        // Null maps are replaced so the later put calls and the JSONObject conversion always have
        // a map to work on.
        detail = detail == null ? new ConcurrentHashMap<>() : detail;
        properties = properties == null ? new ConcurrentHashMap<>() : properties;
        Map<String, Object> basicData;
        // For "rum", the caller's properties map is filled in place by generateRUMProperties and
        // the basic argument is ignored. For "eagle", both properties and basic are ignored and
        // the risk fields are written into detail.
        if ("rum".equals(tag)) {
            basicData = generateRum(ev, tag);
            basicData.put("properties", generateRUMProperties(properties));
        } else if ("eagle".equals(tag)) {
            basicData = basic4Risk(ev, tag);
            detail = detail4Risk(detail);
        } else {
            basicData = generateBasic(ev, tag);
            // basic is merged after generateBasic, so caller keys override generated ones. For
            // example, a replayed cached event carries its original event_ts, which replaces the
            // fresh timestamp.
            mapPutAll(basicData, basic);
            basicData.put("properties", generateProperties(ev, properties));
        }

        // In all three layouts the detail map ends up nested under the "detail" key.
        basicData.put("detail", detail);

        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setTag(tag);
        reportEvent.setEventName(ev);
        // The whole map, including the nested properties and detail maps, is serialized into one
        // JSON string.
        reportEvent.setEventData(new JSONObject(basicData).toString());
        reportEvent.setImmediately(isImmediately);
        BIReport.getInstance().report(reportEvent);
    }

    /**
     * 网路诊断上报
     */
    public void traceNetProbe(String event, Map<String, Object> probChart) {

        // Unlike traceEvent, there is no init check and no cache path, and getConfig() is
        // dereferenced directly, so it must return non-null when this is called.
        final Map<String, Object> data = new ConcurrentHashMap<>();
        final Map<String, Object> properties = new ConcurrentHashMap<>();
        properties.put("channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        properties.put("sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        properties.put("pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        properties.put("game_uid", nullToEmpty(FPCacheManager.getInstance().getFpid()));
        properties.put("os", DeviceUtils.getOS());
        properties.put("gameserver_id", nullToEmpty(FPCacheManager.getInstance().getGameServerId()));
        data.put("properties", properties);
        // Probe results go under "details" (plural), not under the "detail" key that traceEvent
        // uses, and the tag is fixed to "apm".
        data.put("details", probChart);
        data.put("event_ts", DeviceUtils.getFPCurrentTimeMillis());
        data.put("app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        data.put("launch_id", CoreComponent.getInstance().mLaunchId);
        data.put("event_name", event);
        data.put("event_tag", "apm");

        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setTag("apm");
        reportEvent.setEventName(event);
        reportEvent.setEventData(new JSONObject(data).toString());
        reportEvent.setImmediately(false);
        BIReport.getInstance().report(reportEvent);
    }


    public void trackCustom(final String tag, Map<String, Object> customData) {
        JSONObject reportData = new JSONObject();
        try {
            // "data" may be a Map or a JSONObject; anything else, including a missing key, logs a
            // warning and drops the event. A JSONObject is used as given, so event_tag is written
            // into the caller's object.
            if (customData.get("data") instanceof Map) {
                reportData = new JSONObject((Map) customData.get("data"));
            } else if (customData.get("data") instanceof HashMap) {
                reportData = new JSONObject((Map) customData.get("data"));
            } else if (customData.get("data") instanceof JSONObject) {
                reportData = (JSONObject) customData.get("data");
            } else {
                FunLog.w("trackCustom data is not json");
                return;
            }
            reportData.put("event_tag", tag);
            ReportEvent reportEvent = new ReportEvent();
            // Only event_tag inside the JSON carries the tag; the ReportEvent's own tag and event
            // name are left unset.
            reportEvent.setEventData(reportData.toString());
            reportEvent.setImmediately(false);
            BIReport.getInstance().report(reportEvent);
        } catch (Exception e) {
            FunLog.w("trackCustom data is not json" + e.getMessage());
        }
    }

    public void reportCache() {
        // At most 10 cached events are replayed per call, so repeated calls are needed to drain a
        // larger cache.
        List<ReportCacheEvent> events = CacheDBHelper.getInstance().getLastEvent(10);
        if (events == null || events.size() == 0) {
            return;
        }
        for (ReportCacheEvent e : events) {
            // A null entry returns at once, skipping the rest of the batch and the delete below,
            // so those rows stay in the cache.
            if (e == null) {
                return;
            }
            Map<String, Object> basicData = e.getBasic() == null ? null : StringUtils.json2Map(e.getBasic());
            Map<String, Object> detailData = e.getDetail() == null ? null : StringUtils.json2Map(e.getDetail());
            Map<String, Object> propertiesData = e.getExtendProperties() == null ? null : StringUtils.json2Map(e.getExtendProperties());
            // If the agent is still not initialized, traceEvent caches the event again via
            // preEvent before this batch is deleted.
            traceEvent(e.getEventName(), e.getTag(), e.isImmediately(), detailData, propertiesData, basicData);
        }
        CacheDBHelper.getInstance().delete(events);
    }


    private Map<String, Object> basic4Risk(String ev, String tag) {
        // Created as a ConcurrentHashMap so the cast on the next line holds. This layout uses
        // System.currentTimeMillis instead of DeviceUtils.getFPCurrentTimeMillis and is marked
        // data_version 2.0 with log_source "FPX".
        Map<String, Object> basicData = new ConcurrentHashMap<>();

        ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) basicData;

        mapPut(map, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(map, "data_version", "2.0");
        mapPut(map, "log_source", "FPX");
        mapPut(map, "event", ev);
        mapPut(map, "event_tag", tag);
        mapPut(map, "uid", FPCacheManager.getInstance().getFpid());
        mapPut(map, "event_ts", System.currentTimeMillis());
        mapPut(map, "launch_id", CoreComponent.getInstance().mLaunchId);
        return basicData;
    }

    private Map<String, Object> detail4Risk(Map<String, Object> basicData) {
        // The caller's detail map is modified in place. Because these writes come after the
        // caller's entries, they replace same-named keys such as "os" or "user_id", which is the
        // opposite order to the default path's basic merge.
        basicData = basicData != null ? basicData : new ConcurrentHashMap<>();

        //detail and properties have common.
        mapPut(basicData, "game_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(basicData, "sdk_version", "1.8.0");
        mapPut(basicData, "os", DeviceUtils.getDeviceInfo().os);

        mapPut(basicData, "user_id", FPCacheManager.getInstance().getGameUid());
        mapPut(basicData, "app_version", DeviceUtils.getVersionName());
        mapPut(basicData, "device_type", DeviceUtils.getDeviceType());
        mapPut(basicData, "device_id", DeviceUtils.getAndroidId());
        mapPut(basicData, "fp_device_id", FunDevice.getFpDeviceId());

        mapPut(basicData, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        mapPut(basicData, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        mapPut(basicData, "channel_id", FunLogAgent.getInstance().getConfig().getPkgChannel());
        return basicData;
    }


    private Map<String, Object> generateBasic(String ev, String tag) {
        Map<String, Object> basicData = new ConcurrentHashMap<>();

        mapPut(basicData, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        if (basicData.get("event_ts") == null) {
            mapPut(basicData, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        }
        mapPut(basicData, "event", ev);
        // Yields "app" for the tag "custom" or for the events tutorial, tutorial_complete and
        // loading, and "sdk" otherwise.
        mapPut(basicData, "log_source", getLogSource(ev, tag));
        mapPut(basicData, "data_version", "1.0");
        mapPut(basicData, "sub_version", "1.0.1");

        mapPut(basicData, "event_tag", tag);
        mapPut(basicData, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(basicData, "launch_id", CoreComponent.getInstance().mLaunchId);
        mapPut(basicData, "fpid", FPCacheManager.getInstance().getFpid());
        return basicData;
    }

    private Map<String, Object> generateRum(String ev, String tag) {
        Map<String, Object> basicData = new ConcurrentHashMap<>();

        mapPut(basicData, "event_tag", tag);
        mapPut(basicData, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(basicData, "data_version", "2.0");

        mapPut(basicData, "event", ev);
        mapPut(basicData, "event_ts", DeviceUtils.getFPCurrentTimeMillis());

        mapPut(basicData, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(basicData, "fpid", FPCacheManager.getInstance().getFpid());
        return basicData;
    }

    /**
     * tag and ev must be non-null: a null tag reaching the default branch of traceEvent throws
     * NullPointerException here.
     */
    private String getLogSource(String ev, String tag) {
        if (tag.equals("custom")) {
            return "app";
        }
        if (ev.equals("tutorial") || ev.equals("tutorial_complete") || ev.equals("loading")) {
            return "app";
        }
        return "sdk";
    }

    private Map<String, Object> generateProperties(String ev, Map<String, Object> properties) {
        Map<String, Object> propertiesData = new ConcurrentHashMap<>();
        // The groups add up, and the caller's properties are merged last, so they override group
        // fields. For example, "loading" (mask 1) gets only P0 fields, while an event missing from
        // BaseFieldManager gets P0 and P1.
        if (BaseFieldManager.isP0(ev)) {
            insertP0Filed(propertiesData);
        }

        if (BaseFieldManager.isP1(ev)) {
            insertP1Filed(propertiesData);
        }

        if (BaseFieldManager.isP2(ev)) {
            insertP2Filed(propertiesData);
        }

        mapPutAll(propertiesData, properties);
        return propertiesData;
    }

    private void insertP0Filed(Map<String, Object> propertiesData) {
        String packageName = AppUtils.getPackageName(FunSdk.getActivity());
        mapPut(propertiesData, "bundle_id", packageName);

        mapPut(propertiesData, "device_id", DeviceUtils.getAndroidId());
        mapPut(propertiesData, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(propertiesData, "android_id", DeviceUtils.getDeviceInfo().androidId);
        mapPut(propertiesData, "idfa", "");        //only for ios
        mapPut(propertiesData, "idfv", "");        //only for ios
        mapPut(propertiesData, "imei", DeviceUtils.getDeviceInfo().imei);

        mapPut(propertiesData, "device_type", DeviceUtils.getDeviceType());
        mapPut(propertiesData, "device_lang", DeviceUtils.getDeviceLang());
        mapPut(propertiesData, "os_version", DeviceUtils.getOsVersion());
        mapPut(propertiesData, "sdk_version", "1.8.0");
        mapPut(propertiesData, "app_install_ts", DeviceUtils.getAppInstallTs());
        mapPut(propertiesData, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());

        mapPut(propertiesData, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());
        String labelCode = FunDevice.getAdPackageLabel();
        mapPut(propertiesData, "sub_channel_code", getSubChannelCode());
        // Yields "" when there is no ad package label, otherwise "<subChannelId>.<label>".
        mapPut(propertiesData, "package_label", TextUtils.isEmpty(labelCode) ? "" : FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + labelCode);

        mapPut(propertiesData, "app_instance_id", FunDevice.getAppInstanceId());
        mapPut(propertiesData, "appsflyer_id", FunDevice.getAppsflyerId());
        mapPut(propertiesData, "du_cdid", "");//only for ios
        mapPut(propertiesData, "du_idfa", "");//only for ios
        mapPut(propertiesData, "du_oaid", "");//only for ios
        mapPut(propertiesData, "oaid", FunDevice.getOaid());

        mapPut(propertiesData, "gaid", DeviceUtils.getDeviceInfo().gaid);
        mapPut(propertiesData, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        mapPut(propertiesData, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(propertiesData, "lang", FunLanguageUtils.getLocale().getLanguage());

        mapPut(propertiesData, "app_version", DeviceUtils.getVersionName());
        mapPut(propertiesData, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
    }


    private void insertP1Filed(Map<String, Object> propertiesData) {
        mapPut(propertiesData, "fpid_create_ts", FPCacheManager.getInstance().getUserCreateTimeTs());
        mapPut(propertiesData, "game_uid", FPCacheManager.getInstance().getGameUid());
        mapPut(propertiesData, "game_uid_create_ts", FPCacheManager.getInstance().getGameUidCreateTs());
        mapPut(propertiesData, "level", FPCacheManager.getInstance().getLevel());

        mapPut(propertiesData, "vip_level", FPCacheManager.getInstance().getVipLevel());
        mapPut(propertiesData, "aid", FPCacheManager.getInstance().getAid());
        mapPut(propertiesData, "gameserver_id", FPCacheManager.getInstance().getGameServerId());
    }

    private void insertP2Filed(Map<String, Object> propertiesData) {
        mapPut(propertiesData, "battery_info", DeviceUtils.getBatteryInfo());
        mapPut(propertiesData, "cpu_max_freq_khz", DeviceUtils.getDeviceInfo().cpuMaxFreqKHz);
        mapPut(propertiesData, "cpu_rate", DeviceUtils.getCpuRate());

        mapPut(propertiesData, "cpu_type", DeviceUtils.getDeviceInfo().cpuType);
        mapPut(propertiesData, "gpu_type", DeviceUtils.getDeviceInfo().gpuType);
        mapPut(propertiesData, "device_level", DeviceUtils.getDeviceInfo().deviceLevel_int);
        mapPut(propertiesData, "graphics_api", DeviceUtils.getDeviceInfo().graphicsAPI);
        mapPut(propertiesData, "available_memory", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));

        try {
            // Bytes are converted to MiB by two integer divisions, e.g. 4294967296 becomes "4096",
            // stored as a string. Any Throwable records "0" instead.
            mapPut(propertiesData, "ram_mb", DeviceUtils.getTotalMemory() / 1024 / 1024 + "");
        } catch (Throwable e) {
            mapPut(propertiesData, "ram_mb", "0");
        }
        mapPut(propertiesData, "rom_gb", DeviceUtils.getDeviceInfo().romGB);

        mapPut(propertiesData, "product_name", DeviceUtils.getDeviceType());
        // A value of "unknown" is sent as ""; the same rule applies to resolution below.
        if (DeviceUtils.getDisplaySize().equals("unknown")) {
            mapPut(propertiesData, "display_size", "");
        } else {
            mapPut(propertiesData, "display_size", DeviceUtils.getDisplaySize());
        }
        if (DeviceUtils.getResolution().equals("unknown")) {
            mapPut(propertiesData, "resolution", "");
        } else {
            mapPut(propertiesData, "resolution", DeviceUtils.getResolution());
        }

        mapPut(propertiesData, "network", DeviceUtils.getDeviceInfo().networkInfo);
        // Booleans are sent as the integers 1 or 0 rather than true or false.
        mapPut(propertiesData, "is_emulator", DeviceUtils.isDeviceEmulate() ? 1 : 0);

        mapPut(propertiesData, "is_root", DeviceUtils.getDeviceInfo().isRoot ? 1 : 0);
    }


    /**
     * Fills the passed map in place and returns it. Plain put is used instead of mapPut, so values
     * are not replaced with "", and a null value in a ConcurrentHashMap throws
     * NullPointerException.
     */
    private Map<String, Object> generateRUMProperties(Map<String, Object> basic) {
        basic.put("app_version", DeviceUtils.getVersionName());
        basic.put("sdk_version", "1.8.0");
        basic.put("device_id", DeviceUtils.getAndroidId());
        basic.put("device_lang", DeviceUtils.getDeviceLang());
        basic.put("device_type", DeviceUtils.getDeviceType());
        basic.put("os", DeviceUtils.getDeviceInfo().os);
        basic.put("os_version", DeviceUtils.getOsVersion());
        basic.put("pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());

        basic.put("network_info", DeviceUtils.getDeviceInfo().networkInfo);
        return basic;
    }

    /**
     * 不需要LogAgentInit
     */
    public Map<String, Object> basicForGame() {
        // Returns the default top-level fields plus a nested properties map, without event,
        // event_ts, event_tag or detail. FunLogAgent's config must still be non-null.
        Map<String, Object> data = new ConcurrentHashMap<String, Object>();
        mapPut(data, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(data, "log_source", "sdk");
        mapPut(data, "data_version", "1.0");
        mapPut(data, "sub_version", "1.0.1");

        mapPut(data, "session_id", CoreComponent.getInstance().mSessionId);
        mapPut(data, "launch_id", CoreComponent.getInstance().mLaunchId);
        mapPut(data, "fpid", nullToEmpty(FPCacheManager.getInstance().getFpid()));

        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        mapPut(properties, "game_uid", nullToEmpty(FPCacheManager.getInstance().getGameUid()));
        mapPut(properties, "gameserver_id", nullToEmpty(FPCacheManager.getInstance().getGameServerId()));
        mapPut(properties, "lang", FunLanguageUtils.getLocale().getLanguage());
        mapPut(properties, "app_version", DeviceUtils.getVersionName());
        mapPut(properties, "os", DeviceUtils.getDeviceInfo().os);
        mapPut(properties, "appsflyer_id", FunDevice.getAppsflyerId());
        mapPut(properties, "ip", DeviceUtils.getDeviceInfo().outClientIP);
        mapPut(properties, "device_id", DeviceUtils.getAndroidId());
        mapPut(properties, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());
        mapPut(properties, "fp_device_id", FunDevice.getFpDeviceId());
        mapPut(properties, "channel_id", FunLogAgent.getInstance().getConfig().getChannelId());
        mapPut(properties, "sub_channel_id", FunLogAgent.getInstance().getConfig().getSubChannelId());

        FunChannelReader.getSubChannelCode();

        String labelCode = FunDevice.getAdPackageLabel();
        mapPut(properties, "package_label", TextUtils.isEmpty(labelCode) ? "" : FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + labelCode);
        mapPut(properties, "sub_channel_code", getSubChannelCode());
        // device_level is parsed to an int here, while P2 uses deviceLevel_int. On a parse failure
        // the key is omitted and only the message is logged.
        try {
            mapPut(properties, "device_level", Integer.parseInt(DeviceUtils.getDeviceInfo().deviceLevel));
        } catch (Exception e) {
            FunLog.e(e.getMessage());
        }
        data.put("properties", properties);
        return data;

    }

    /**
     * Picks the channel code from FunChannelReader, falls back to the TT code, then to "00000000".
     * For example, with an empty sub code, TT code "ABC" and no label, the result is
     * "<pkgChannel>.ABC"; with label "L" it is "<subChannelId>.L.ABC".
     */
    private String getSubChannelCode() {
        String subChannelCode = FunChannelReader.getSubChannelCode();
        String labelCode = FunDevice.getAdPackageLabel();

        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = FunChannelReader.getTTChannelCode();
        }
        if (TextUtils.isEmpty(subChannelCode)) {
            subChannelCode = "00000000";
        }
        if (TextUtils.isEmpty(labelCode)) {
            return FunLogAgent.getInstance().getConfig().getPkgChannel() + "." + subChannelCode;
        } else {
            return FunLogAgent.getInstance().getConfig().getSubChannelId() + "." + labelCode + "." + subChannelCode;
        }
    }

    public void mapPut(Map<String, Object> map, String key, Object obj) {
        // A null map or key is ignored. A null value is stored as "" because ConcurrentHashMap
        // rejects null values, so the JSON carries an empty string instead.
        if (map == null || key == null) {
            return;
        }
        map.put(key, obj == null ? "" : obj);
    }

    /**
     * Null keys are skipped, and null values become "" as in mapPut.
     */
    public void mapPutAll(Map<String, Object> propertiesData, Map<String, Object> data) {
        if (propertiesData == null || data == null || data.isEmpty()) {
            return;
        }

        // Entries overwrite existing keys with the same name, so the map given as data wins over
        // fields already in propertiesData.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            mapPut(propertiesData, entry.getKey(), entry.getValue());
        }
    }

    private String nullToEmpty(String str) {
        // TextUtils.isEmpty covers both null and "", so the result is never null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }
}
