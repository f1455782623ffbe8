/*
 * Reports login and account-binding outcomes as risk-tracking events through
 * FunLogAgent.trackRisk. One shared instance, reached through getInstance, offers a method per
 * event name. Each such method passes its fixed name, the channel and the outcome to loginBase,
 * which builds the attribute map and sends it under the "eagle" tag.
 */
package com.obterex.sdk.account.bi;

import android.text.TextUtils;

import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

public class FPTraceRisk {

    public final String email = "Email";
    public final String mobile = "Mobile";

    /**
     * The instance is created when InstanceImpl is first loaded, which happens on the first
     * getInstance call; JVM class initialization ensures it is created once even with concurrent
     * callers.
     */
    public static FPTraceRisk getInstance(){
        return InstanceImpl.mInstance;
    }

    private FPTraceRisk(){}

    private static class InstanceImpl{
        private static final FPTraceRisk mInstance = new FPTraceRisk();
    }

    public void loginPassportGuest(String status , int errorCode , String errorMessage){
       // Guest login has no channel, so an empty string is passed and the channel key is left out
       // of the map.
       loginBase("login_passport_guest","",status,errorCode,errorMessage);
    }

    public void bind(String status , String channel , int errorCode , String errorMessage){
        loginBase("bind",channel,status,errorCode,errorMessage);
    }

    public void bindCallback(String status , String channel , int errorCode , String errorMessage){
        loginBase("bind_callback",channel,status,errorCode,errorMessage);
    }

    public void unbind(String status , String channel , int errorCode , String errorMessage){
        loginBase("unbind",channel,status,errorCode,errorMessage);
    }

    public void unbindCallback(String status , String channel , int errorCode , String errorMessage){
        loginBase("unbind_callback",channel,status,errorCode,errorMessage);
    }

    public void thirdLoginAuth(String status , String channel , int errorCode , String errorMessage){
        loginBase("third_login_auth",channel,status,errorCode,errorMessage);
    }

    /**
     * @param status 状态：success/fail
     * */
    public void socialAuth(String status , String channel , int errorCode , String errorMessage){
        loginBase("social_auth",channel,status,errorCode,errorMessage);
    }

    /**
     * @param eventName 事件名
     * @param channel 渠道
     * @param status 非success状态下需上报 error_code 和 error_message
     * */
    private void loginBase(String eventName,
                           String channel,
                           String status,
                           int errorCode,
                           String errorMessage){

        try {
            Map<String, Object> map = new HashMap<>();

            // Any status other than exactly "success", including null or "fail", adds error_code
            // and error_message; for example, ("fail", "google", 1001, "timeout") yields
            // error_code 1001 plus event, channel and status.
            if (!"success".equals(status)){
                map.put("error_code",errorCode);
                map.put("error_message",errorMessage);
            }

            map.put("event",eventName);

            // A null or empty channel or status is omitted rather than stored as an empty value.
            if (!TextUtils.isEmpty(channel)){
                map.put("channel",channel);
            }

            if (!TextUtils.isEmpty(status)){
                map.put("status",status);
            }
            FunLogAgent.getInstance().trackRisk(eventName,"eagle",map);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
