/*
 * Does the work behind the tracking wrapper: it sets up the log agent and device fingerprinting,
 * and turns incoming parameter maps into calls on the log agent, the RUM and custom trackers, the
 * advert wrapper and the network probe. Set-up runs in two steps, preInit from attachBaseContext
 * and then init, which reads the tracking domain config and the global config. track is the main
 * entry point: it picks an event name and a type, then sends a merged copy of the "extra" and
 * "detail" maps to one or two destinations. The other public methods each check one map and
 * forward it, mostly returning quietly on missing or wrongly typed values.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.FunNetProbe;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {
    /**
     * Only base is used, and app is ignored.
     */
    public void attachBaseContext(Application app, Context base) {
        FPXLogAgent.getInstance().preInit(base);
    }

    public void init() {
        // Every step sits inside one catch of Throwable. A null domain config, a non-String config
        // value or a failure in either SDK init is only logged, and init returns normally. A
        // failure in the log agent init also skips fingerprint set-up.
        try {
            JSONObject httpDomainConfig = BaseWrapperManager.getInstance().getHttpDomainConfig(WrapperConstant.stats.WRAPPER_NAME);
            String logAgentAppId = httpDomainConfig.optString("logagent_app_id");
            String logAgentAppKey = httpDomainConfig.optString("logagent_app_key");
            String logAgentUrl = BaseWrapperManager.getInstance().getHttpDomainUrl(WrapperConstant.stats.WRAPPER_NAME);
            String channelId = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            String subChannelId = (String) BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id");
            String packageId = (String) BaseWrapperManager.getInstance().getFpxConfig("package_id");
            String samplingRate = httpDomainConfig.optString("logagent_sampling_rate");
            String organization = httpDomainConfig.optString("sm_organization");
            String appId = httpDomainConfig.optString("sm_app_id");
            String publicKey = httpDomainConfig.optString("sm_public_key");
            String privateHost = httpDomainConfig.optString("sm_private_host");
            // optString yields an empty string for a missing key, so these three settings fall
            // back to built-in values when the config entry is absent or empty. privateHost has no
            // fallback and is passed on as read.
            if (TextUtils.isEmpty(organization)) {
                organization = "YOUR_SM_ORGANIZATION";
            }
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_SM_APP_ID";
            }
            if (TextUtils.isEmpty(publicKey)) {
                publicKey = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjAxMjA0MTMwMDA4WhcNNDAxMTI5MTMwMDA4WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCG6gHBtCDop6Pl6gCLtpwNlTHpIwTZlvGYTFEcsYKgsd/k4Rzy9q/33WCLUS3evwF3DDFxQueA08wZ5E8eauH7Zw13wYDMprdOoTepbCbxrJrUpxPfDbZhiRIumNcx8zJBFjPCVqJmcktiYLYCw9KZWasVmrIM1uXcg8JeeyQAL0e5cDBImrp2Jprc5XuwQbP5lLyMm8Be2NNpjigBK8Zk/kUB7Qy+9uE+ovCTpBeDr5VdmCxoI3A4gd+jmXxMVmWzG72hAJVCsoAHGkpM5f29HnyAdIlkEttJRonANdJPUiEC7Jeef7DiTGAImOkWS+L04zQbTLtZD1h4zBFKKMDJAgMBAAGjUDBOMB0GA1UdDgQWBBQXB4sHMDfKnYP4v6lGz4NkAmd11TAfBgNVHSMEGDAWgBQXB4sHMDfKnYP4v6lGz4NkAmd11TAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQAQ8DoCK0Jc1EPGLu5cDDJFwCHhZ2RKq+hnERz+AwbiuPbKVKmDtMlQVMqJ/jte4YgoTKd7ow322GHnSr4aqNmkV0UWIdK4kQnjX+LJJx65ZNbwRZ9eUt5ILYDfoXQ8CG06aCGLNrVIcoit4Qqg63sMy4/8gzbqovY55z4uU3cBlzzy+dhXj9Capo0s957HQPRGDZlFk2HFHyfxeOYoDQb6Q8zP+WxHq8dUQvq14UuRTOptORy4wI7bCHIkm9C9WdRZHYOpGSHEQsgBXIyaaJEy9PfUWSolmuIducMYI4ToBSPsfmpN45za2fCSaywZWOmSX1mrAW2AW5XTNKx6Vfv+";
            }

            // The settings reach the fingerprint SDK as one JSON string with camelCase keys, not
            // the snake_case keys they were read under.
            JSONObject jsonObject = new JSONObject();
            FunJson.put(jsonObject, "smOrganization", organization);
            FunJson.put(jsonObject, "smAppId", appId);
            FunJson.put(jsonObject, "smPublicKey", publicKey);
            FunJson.put(jsonObject, "smPrivateHost", privateHost);

            FPXLogAgent.getInstance().init(logAgentAppId, logAgentAppKey, logAgentUrl, channelId, subChannelId, packageId, samplingRate);
            // The callbacks only log the device id, the token or the error, and nothing here
            // stores them.
            FPDeviceFinger.initDeviceFinger(jsonObject.toString(), new DeviceFingerCallback() {
                @Override
                public void onDeviceId(String deviceId) {
                    FunLog.d("设备指纹 fp_device_id:" + deviceId);
                }

                @Override
                public void onDeviceToken(String token) {
                    FunLog.d("设备指纹 onDeviceToken:" + token);
                }

                @Override
                public void onError(String error) {
                    FunLog.e("设备指纹 onError:" + error);
                }
            });
        } catch (Throwable e) {
            FunLog.e("logAgent init fail:" + e.getMessage());
            e.printStackTrace();
        }

    }

    public void setRUMFrequency(Map<String, Object> param) {
        // Only a String "rate" is applied, converted with StringUtil.toInt. A null map, a missing
        // rate, or a rate of another type such as Integer 5 changes nothing.
        if (param == null) {
            return;
        }
        if (param.get("rate") != null && param.get("rate") instanceof String) {
            FunLogAgent.getInstance().setRUMFrequency(StringUtil.toInt((String) param.get("rate")));
        }
    }
    public void track(Map<String, Object> param) {
        // param must not be null, since containsKey is called on it. When both keys are given,
        // "event" overrides "event_name". With neither key, the tag stays an empty string.
        String eventTag = "";
        if (param.containsKey("event_name")) {
            eventTag = (String) param.get("event_name");
        }
        if(param.containsKey(WrapperConstant.stats.KEY_EVENT)){
            eventTag = (String) param.get(WrapperConstant.stats.KEY_EVENT);
        }

        // A missing or null "type" leaves -1, which falls to the default branch. The value goes
        // through toString, so Integer 2 and String "2" both work, but "abc" throws
        // NumberFormatException out of track.
        int type = -1;
        if (param.containsKey("type") && param.get("type") != null) {
            type = Integer.parseInt(Objects.requireNonNull(param.get("type")).toString());
        }

        // Routing: 0 sends to both BI and advert, 2 to advert only, 3 to RUM only, and every other
        // value, including 1 and the default -1, to BI only.
        switch (type) {
            case 0:
                trackBI(eventTag, param);
                trackAdvert(eventTag, param);
                break;
            case 2:
                trackAdvert(eventTag, param);
                break;
            case 3:
                trackRUM(eventTag, param);
                break;
            default:
                trackBI(eventTag, param);
                break;
        }
    }

    private void trackBI(String eventTag, Map<String, Object> param) {
        // extra is copied first and detail second, so detail wins on a shared key: extra {a:1,b:2}
        // with detail {b:3} gives {a:1,b:3}. Values that are not Maps are skipped. Because
        // ConcurrentHashMap rejects nulls, a null key or value inside either map throws
        // NullPointerException.
        Map<String, Object> setParam = new ConcurrentHashMap<>();
        if (param.containsKey("extra") && param.get("extra") != null) {
            if (param.get("extra") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("extra"));
            }
        }
        if (param.containsKey("detail") && param.get("detail") != null) {
            if (param.get("detail") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("detail"));
            }
        }
        FPXLogAgent.getInstance().traceEvent(eventTag, setParam);
    }

    private void trackRUM(String eventTag, Map<String, Object> param) {
        // Builds the same merged map as trackBI and sends it under the fixed category "rum".
        Map<String, Object> setParam = new ConcurrentHashMap<>();
        if (param.containsKey("extra") && param.get("extra") != null) {
            if (param.get("extra") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("extra"));
            }
        }
        if (param.containsKey("detail") && param.get("detail") != null) {
            if (param.get("detail") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("detail"));
            }
        }
        FPXLogAgent.getInstance().traceRum(eventTag, "rum", setParam);
    }

    private void trackAdvert(String eventTag, Map<String, Object> param) {
        Map<String, Object> setParam = new ConcurrentHashMap<>();
        if (param.containsKey("extra") && param.get("extra") != null) {
            if (param.get("extra") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("extra"));
            }
        }
        if (param.containsKey("detail") && param.get("detail") != null) {
            if (param.get("detail") instanceof Map) {
                setParam.putAll((Map<String, Object>) param.get("detail"));
            }
        }
        // This put runs after the merge, so the event name replaces any event_id given in extra or
        // detail. A null tag, as when event_name or event maps to null, makes this put throw.
        setParam.put(WrapperConstant.advert.KEY_EVENT_ID, eventTag);
        FPX.call(WrapperConstant.advert.WRAPPER_NAME, WrapperConstant.advert.FUNC_TRACK, setParam);
        // After the advert call, the same map, now holding event_id, also goes to BITestManager.
        BITestManager.getInstance().testToolTypeAD(eventTag,setParam);
    }

    public void trackCustom(Map<String, Object> param) {
        String eventTag;
        // Both event_tag and data must be present and non-null; otherwise a warning is logged and
        // nothing is sent.
        if (!(param.containsKey("event_tag") && param.get("event_tag") != null)) {
            FunLog.w("trackCustom event_tag is null");
            return;
        }

        if (param.containsKey("data") && param.get("data") != null) {
            // Only validates that the data can be turned into JSON; the object itself is discarded.
            try {
                // A non-String event_tag fails this cast. The ClassCastException is caught below,
                // so it is logged as a data error and the event is dropped.
                eventTag = (String) param.get("event_tag");
                if (param.get("data") instanceof Map) {
                    new JSONObject((Map<String, Object>) param.get("data"));
                } else if (param.get("data") instanceof HashMap) {
                    new JSONObject((HashMap<String, Object>) param.get("data"));
                } else if (param.get("data") instanceof JSONObject) {
                    new JSONObject(param.get("data").toString());
                }
            } catch (Exception e) {
                FunLog.w("trackCustom data is not json" + e.getMessage());
                return;
            }
        } else {
            FunLog.w("trackCustom data is null");
            return;
        }

        // The whole param map, with event_tag and data still inside, is forwarded rather than a
        // JSON object. For example, {event_tag:"lvl", data:{k:1}} passes and is sent as is. Data
        // of a type other than Map or JSONObject skips the checks and is forwarded too.
        FunLogAgent.getInstance().trackCustom(eventTag, param);
    }

    public void setGameInfo(Map<String, Object> param) {
        // Missing keys leave empty strings, but a key present with a null value makes
        // requireNonNull throw NullPointerException. Other values are passed via toString, so
        // area_id 7 becomes "7".
        String areaId = "";
        String gameVersion = "";
        if (param.containsKey("area_id")) {
            areaId = Objects.requireNonNull(param.get("area_id")).toString();
        }

        if (param.containsKey("game_version")) {
            gameVersion = Objects.requireNonNull(param.get("game_version")).toString();
        }

        FPXLogAgent.getInstance().setGameInfo(areaId, gameVersion);
    }

    public String getTrackingInfo(Map<String, Object> param) {
        return FPXLogAgent.getInstance().getTrackingInfo();
    }

    public void overrideProperties(Map<String, Object> userProperties) {
        // A null or empty map is ignored rather than passed on.
        if (userProperties != null && userProperties.size() > 0) {
            DeviceUtils.overrideDeviceInfo(userProperties);
        }
    }

    public void netProbeClear(Map<String, Object> param) {
        FunNetProbe.getInstance().netProbeClear();
    }

    public void netProbeStart(Map<String, Object> param) {
        if (param == null) {
            return;
        }

        int interval;
        // The interval must be an Integer; a Long or the String "30" makes the method return
        // without starting the probe.
        if (param.containsKey("interval") && param.get("interval") != null && param.get("interval") instanceof Integer) {
            interval = (int) param.get("interval");
        } else {
            return;
        }

        FunNetProbe.getInstance().netProbeStart(interval);
    }

    public void netProbeAddIPAddrs(Map<String, Object> param) {
        // data must be a String holding a JSON array such as "[...]". Anything else, or an
        // exception from parsing or from the probe call, only logs a warning.
        if (param != null && param.get("data") != null && param.get("data") instanceof String) {
            try {
                JSONArray jsonArray = new JSONArray(param.get("data").toString());
                FunNetProbe.getInstance().netProbeAddIPAddrs(jsonArray);
            } catch (Exception e) {
                FunLog.w("netProbeAddIPAddrs data is not json");
            }
        } else {
            FunLog.w("netProbeAddIPAddrs data is null or not json");
        }
    }

}
