/*
 * Builds flat event maps for account-risk analytics and passes them to FPXLogAgent.traceEvent with
 * the fixed strings "fp_user_center" and "core". Both methods catch any Throwable and only print
 * it, so a reporting failure never reaches the caller.
 */
package com.obterex.sdk.fpx.platform.bi;

import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Map;

public class BIManager {
    public static BIManager instance;

    /**
     * Creates the shared instance on the first call, and later calls return that same object.
     */
    public static BIManager getInstance(){
        if(instance == null)
            instance = new BIManager();

        return instance;
    }

    /**
     * 账号风险监测
     * @param risk_type 账号风险类型
     */
    public void riskRecord(int risk_type){
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "account_risk_record");
            map.put("datafrom", "sdk");
            map.put("risk_type", risk_type);
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", map);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 中风险验证结果记录
     * @param isSuccess 验证是否成功
     */
    public void riskVerification(boolean isSuccess){
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "middle_risk_verification");
            map.put("datafrom", "sdk");
            // The boolean is sent as a number, so true becomes 1 and false becomes 0.
            map.put("is_succeed", isSuccess ? 1 : 0);
            FPXLogAgent.getInstance().traceEvent("fp_user_center", "core", map);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
