/*
 * Builds and sends monitoring events tagged eagle, as a singleton. traceMonitoring combines fixed
 * top-level fields from generateBasic with a nested detail map. That detail map comes from
 * generateDetail plus the caller's parameters. The result is serialised with org.json and handed
 * to BIReport as an immediate ReportEvent named after the event. mapPut and mapPutAll treat a null
 * value as removal, which keeps nulls out of the ConcurrentHashMaps used here.
 */
package com.obterex.sdk.bi.component;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorComponent {

    public static MonitorComponent getInstance() {
        return InstanceImpl.mInstance;
    }


    /**
     * 异常监控上报
     *
     * @param detailParams 扩展参数，使用key-value形式上传
     */
    public void traceMonitoring(String param, Map<String, Object> detailParams) {
        Map<String, Object> basicParams = generateBasic(param);
        // The detail map becomes a nested JSON object inside the top-level payload.
        basicParams.put("detail", generateDetail(detailParams));

        ReportEvent reportEvent = new ReportEvent();
        reportEvent.setEventData(new JSONObject(basicParams).toString());
        reportEvent.setTag("eagle");
        reportEvent.setImmediately(true);
        // The event name is the same string used as the event field in the payload.
        reportEvent.setEventName(param);
        BIReport.getInstance().report(reportEvent);
    }

    private Map<String, Object> generateBasic(String event) {
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        // Whenever CoreComponent.mUserId is null, user_id is left out, because mapPut removes null
        // values.
        mapPut(properties, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(properties, "event", event);
        mapPut(properties, "event_tag", "eagle");
        mapPut(properties, "app_id", FunLogAgent.getInstance().getConfig().getLogAgentAppId());

        mapPut(properties, "data_version", "1.0");
        mapPut(properties, "event_ts", DeviceUtils.getFPCurrentTimeMillis());
        mapPut(properties, "log_source", "sdk");
        return properties;
    }

    private Map<String, Object> generateDetail(Map<String, Object> otherParams) {
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        mapPut(properties, "sdk_version", "1.8.0");
        mapPut(properties, "os", FunLogAgent.getInstance().getConfig().getLogAgentAppId());
        mapPut(properties, "os_version", "1.0"); // 先弄个固定值。
        mapPut(properties, "user_id", CoreComponent.getInstance().mUserId);
        mapPut(properties, "device_type", DeviceUtils.getDeviceInfo().deviceType);
        mapPut(properties, "app_version", DeviceUtils.getVersionName());
        mapPut(properties, "pkg_channel", FunLogAgent.getInstance().getConfig().getPkgChannel());

        // 放入其他参数
        mapPutAll(properties, otherParams);
        return properties;
    }


    /**
     * 向map中添加键值对数据，值为null时移除该键
     */
    public void mapPut(Map<String, Object> properties, String key, Object value) {
        // A null map or key is ignored; a ConcurrentHashMap would throw NullPointerException on a
        // null key or value.
        if (properties == null || key == null) {
            return;
        }

        if (value == null) {
            // 当值为null时移除
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * 向map中添加键值对数据(批量上传)
     */
    public void mapPutAll(Map<String, Object> properties, Map<String, Object> otherProperties) {
        // A null or empty source does nothing. Entries with a null key are skipped, and null
        // values remove their key, matching mapPut.
        if (properties == null || otherProperties == null || otherProperties.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Object> entry : otherProperties.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                properties.remove(entry.getKey());
            } else {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Holder idiom, so the instance is created once, when getInstance first loads this class.
     */
    private static class InstanceImpl {
        private static final MonitorComponent mInstance = new MonitorComponent();
    }
}
