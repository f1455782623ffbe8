/*
 * Forwards crash-reporting calls to Firebase Crashlytics, each taking a parameter map: log lines,
 * the user id, typed custom keys and recorded exceptions. One shared instance is reached through
 * getInstance. Each method fetches FirebaseCrashlytics.getInstance() itself, so no state is kept
 * between calls. recordException turns a message and an optional serialized stack trace into a
 * Throwable, and its failures are logged rather than thrown.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集成firebase插件
 *
 */
public class CrashFirebase extends CrashTemplate {

    static {
        FunLog.logVersion("fpx.crash.firebase", "1.9.0", "2.0.0", "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade");
    }

    /**
     * Holder-class idiom: the instance is built on the first call, and class initialisation makes
     * that happen once even across threads.
     */
    public static CrashFirebase getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final CrashFirebase mInstance = new CrashFirebase();
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * 自定义log
     */
    public void crashLog(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // Only a non-null "log_message" is sent, through its toString; a map without it is
        // ignored.
        if (params.containsKey("log_message") && params.get("log_message") != null) {
            String logStr = Objects.requireNonNull(params.get("log_message")).toString();
            FirebaseCrashlytics.getInstance().log(logStr);
        }
    }

    /**
     * 一次追踪会话期间凡是和自定义日志关联的数据都会传到Firebase后端
     *
     * @param params userId 设置
     */
    public void setUserId(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        // Only a String is passed on; a missing id or a value of any other type, such as a number,
        // is silently dropped.
        Object userId = params.get("userId");
        if (userId instanceof String) {
            FirebaseCrashlytics.getInstance().setUserId((String) userId);
        }
    }

    /**
     * 附加自定义键值对,登录之后及付费之后，追踪会话,过滤和搜索崩溃
     *
     * @param params k-v参数
     */
    public void setCustomKey(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
        // All entries go into one builder and are sent in a single setCustomKeys call; e.g.
        // {"level": 5, "vip": true, "score": 1.5} gives putInt, putBoolean and putDouble.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // TextUtils.isEmpty also covers a null key, so such entries are skipped.
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            String key = entry.getKey();
            Object value = entry.getValue();

            // A null value is stored as an empty string so the key still appears; types not
            // matched below, such as Short or a List, fall through to toString.
            if (value == null) {
                builder.putString(key, "");
            } else if (value instanceof String) {
                builder.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                builder.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                builder.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                builder.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                builder.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                builder.putDouble(key, (Double) value);
            } else {
                builder.putString(key, value.toString());
            }
        }
        instance.setCustomKeys(builder.build());
    }

    /**
     * 记录自定义异常
     */
    public void recordException(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // A non-null "log_message" takes priority, and name, reason and stackTrace are then
        // ignored.
        if (params.containsKey("log_message") && params.get("log_message") != null) {
            String logStr = Objects.requireNonNull(params.get("log_message")).toString();
            FirebaseCrashlytics.getInstance().recordException(new Throwable(logStr));
        } else {
            Object name = params.get("name");
            Object reason = params.get("reason");
            Object stackTrace = params.get("stackTrace");
            try {
                // With name "TypeError" and reason "x is undefined" this gives "TypeError:x is
                // undefined"; a non-String name is dropped, a null reason becomes "null", and a
                // reason of another type throws ClassCastException, which the catch logs.
                String errMsg = ((name instanceof String) ? name + ":" : "") + (String) reason;
                // A List is used as is and must hold JSONObject items; a JSONArray that parses to
                // nothing records no exception at all, while an unparsable String is appended raw
                // to the message.
                if (stackTrace instanceof List) {
                    recordException(errMsg, (List<JSONObject>) stackTrace);
                } else if (stackTrace instanceof JSONArray) {
                    List<JSONObject> list = FunJson.toArrayList(stackTrace.toString());
                    if (list != null && !list.isEmpty()) {
                        recordException(errMsg, list);
                    }
                } else if (stackTrace instanceof String) {
                    List<JSONObject> list = FunJson.toArrayList((String) stackTrace);
                    if (list != null && !list.isEmpty()) {
                        recordException(errMsg, list);
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable(errMsg + "\nstackTrace:" + stackTrace));
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(errMsg));
                }
            } catch (Exception e) {
                FunLog.e("[CrashFirebase.recordException] fail:", e);
            }

        }
    }

    /**
     * Builds one frame per JSON object from "class", "method", "file" and "line", in list order,
     * and replaces the new Exception's own stack with them; any failure is logged and nothing is
     * recorded.
     */
    private void recordException(String errMsg, List<JSONObject> elementList) {
        try {
            StackTraceElement[] elements = new StackTraceElement[elementList.size()];
            for (int i = 0; i < elementList.size(); i++) {
                JSONObject element = elementList.get(i);
                elements[i] = new StackTraceElement(
                        FunJson.optString(element, "class"),
                        FunJson.optString(element, "method"),
                        FunJson.optString(element, "file"),
                        FunJson.optInt(element, "line")
                );
            }
            Exception exception = new Exception(errMsg);
            exception.setStackTrace(elements);
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception e) {
            FunLog.e("[CrashFirebase.recordException] fail:", e);
        }
    }

    /**
     * The config string is not read, so this plugin takes no settings from its entry.
     */
    @Override
    public void attachBaseContext(Context mContext, String config) {
        // nothing
    }

    @Override
    public String getName() {
        return "firebase-" + "crash";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }
}
