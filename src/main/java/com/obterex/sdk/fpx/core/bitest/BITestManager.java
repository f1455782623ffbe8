/*
 * Holds one process-wide manager that, once init succeeds, forwards test events to BiTest and
 * decides whether FunLog output is on. init must run first, because both testToolType methods do
 * nothing until it sets isInit. Any failure, including the BiTest class being absent, is caught
 * and leaves isInit false, which silences later event calls.
 */
package com.obterex.sdk.fpx.core.bitest;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.test.BiTest;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BITestManager {

    private boolean isInit = false;

    private boolean isLogEnable = false;

    private BITestManager() {

    }

    /**
     * Holder idiom: the JVM runs this class's initializer once, on the first getInstance call, so
     * the instance is built lazily.
     */
    private static class InstanceImpl {
        private static final BITestManager mInstance = new BITestManager();
    }

    public static BITestManager getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init(Context context) {
        try {
            // Throws when BiTest is not on the classpath, so control jumps to the catch before any
            // BiTest call.
            Class.forName("com.obterex.sdk.bi.test.BiTest");
            BiTest.getInstance().init(context);
            isInit = true;
            // Log output follows whether a test app is found, so every init call sets it again.
            boolean hasTestApp = BiTest.getInstance().checkHasTestApp();
            if (hasTestApp) {
                FunLog.setLogEnable(true);
                FunLog.d("检测到TEST APP，开启LOG");
                isLogEnable = true;
            } else {
                FunLog.setLogEnable(false);
                FunLog.d("未检测到TEST APP，关闭LOG");
                isLogEnable = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            isInit = false;
        }
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public void testToolTypeBI(String event, String data) {
        if (isInit) {
            try {
                BiTest.getInstance().testToolType("bi", "fpx_logagent", event, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void testToolTypeAD(String event, Map<String, Object> data) {
        if (isInit) {
            try {
                // Copies the map into a JSONObject. A null map throws here, and the catch drops
                // the event.
                JSONObject jsonObject = new JSONObject();
                Set<String> keySet = data.keySet();
                for (String key : keySet) {
                    jsonObject.put(key, data.get(key));
                }
                BiTest.getInstance().testToolType("ad", "fpx_logagent", event, jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
