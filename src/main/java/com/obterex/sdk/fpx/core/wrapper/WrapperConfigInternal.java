/*
 * Reads the SDK's main config and module config and returns them parsed. An encrypted file is
 * preferred, with the plain JSON file as the fallback. Encrypted content is decrypted by
 * FunEncrypt's AES-CBC routine, using a key built from the package name by StringUtil.getString16,
 * before parsing. The module config is reduced to a map keyed by module_name in the order its
 * entries appear. Nothing is cached, so every call reads and parses the files again.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.AppUtils;
import com.obterex.sdk.fpx.core.utils.FunEncrypt;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WrapperConfigInternal {

    private WrapperConfigInternal() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization keeps that creation to a single thread.
     */
    public static WrapperConfigInternal getInstance() {
        return WrapperConfigInternal.InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final WrapperConfigInternal mInstance = new WrapperConfigInternal();
    }

    /**
     * Returns null for a null context or an empty plain file; otherwise it returns whatever
     * JsonUtils.parseObject yields for the text.
     */
    public JSONObject getFpxConfig(final Context context) {
        if (context == null) {
            FunLog.e("init config file failed, context is null");
            return null;
        }
        String sourceString;
        String encryptString = AppUtils.readFileToString(context, "fun/app.fun");
        // The plain file is read only when the encrypted one is empty or missing, so the encrypted
        // file always wins.
        if (TextUtils.isEmpty(encryptString)) {
            //read default config file
            sourceString = AppUtils.readFileToString(context, "fpx_config.json");
            if (TextUtils.isEmpty(sourceString)) {
                FunLog.e("init config file failed, file is empty, please check file fpx_config.json");
                return null;
            }
        } else {
            //read fun encrypt config file
            sourceString = FunEncrypt.aesCBCDecrypt(StringUtil.getString16(context.getPackageName()), "1234567890abcdef".getBytes(), encryptString);
        }
        return JsonUtils.parseObject(sourceString);
    }

    /**
     * Never returns null; every failure gives an empty map, which callers treat as "no modules".
     */
    public LinkedHashMap<String, JSONObject> getWrapperConfig(final Context context) {
        if (context == null) {
            FunLog.e("init config file failed, context is null");
            return new LinkedHashMap<>();
        }
        String sourceString;
        String encryptString = AppUtils.readFileToString(context, "fun/module.fun");
        if (TextUtils.isEmpty(encryptString)) {
            //read default config file
            sourceString = AppUtils.readFileToString(context, "fpx_module_config.json");
            if (TextUtils.isEmpty(sourceString)) {
                FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
                return new LinkedHashMap<>();
            }
        } else {
            //read fun encrypt config file
            sourceString = FunEncrypt.aesCBCDecrypt(StringUtil.getString16(context.getPackageName()), "1234567890abcdef".getBytes(), encryptString);
        }
        JSONObject json = JsonUtils.parseObject(sourceString);
        if (json == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + sourceString);
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, JSONObject> result = new LinkedHashMap<>();
        // The outer keys are ignored. Entries that aren't objects or have an empty module_name are
        // skipped, and a repeated name keeps its first position but takes the later entry's value.
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            JSONObject temp = json.optJSONObject(iterator.next());
            if (temp != null && temp.has("module_name")) {
                String name = temp.optString("module_name");
                if (!TextUtils.isEmpty(name)) {
                    result.put(name, temp);
                }
            }
        }
        if (result.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }
        return result;
    }

    /**
     * Same reading and mapping, but the result goes to the callback on the calling thread; a null
     * callback means the result is dropped.
     */
    public void getWrapperConfig(final Context context, final OnWrapperConfigCallback callback) {
        String encryptString = AppUtils.readFileToString(context, "fun/module.fun");
        String sourceString = TextUtils.isEmpty(encryptString) ? AppUtils.readFileToString(context, "fpx_module_config.json")
                : FunEncrypt.aesCBCDecrypt(StringUtil.getString16(context.getPackageName()), "1234567890abcdef".getBytes(), encryptString);
        if (TextUtils.isEmpty(sourceString)) {
            FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }
        JSONObject json = JsonUtils.parseObject(sourceString);
        if (json == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + sourceString);
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }
        LinkedHashMap<String, JSONObject> result = new LinkedHashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            JSONObject temp = json.optJSONObject(iterator.next());
            if (temp != null && temp.has("module_name")) {
                String name = temp.optString("module_name");
                if (!TextUtils.isEmpty(name)) {
                    result.put(name, temp);
                }
            }
        }
        if (result.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }
        if (callback != null) {
            callback.callback(result);
        }
    }

    /**
     * Receives the module map, which is empty on any failure and never null.
     */
    public interface OnWrapperConfigCallback {
        void callback(LinkedHashMap<String, JSONObject> configs);
    }
}
