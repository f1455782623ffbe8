/*
 * Reports the steps of the payment and login flows as risk events through FPXLogAgent.traceRisk,
 * one flat map per step. A payment run must begin with payStart, which stores a fresh trace id in
 * payTraceId. Each later pay step, sent through payBase, attaches that id, and payEnd resets it to
 * "". Steps sent before payStart or after payEnd therefore carry an empty trace id. Login and init
 * events go through loginBase and carry no trace id. Every reporting method catches any Throwable
 * and only prints it, so tracing never interrupts the flow being traced.
 */
package com.obterex.sdk.fpx.platform.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录与支付流程监控
 */
public class FPXTraceRisk {

    /**
     * Holder class: the single instance is built when getInstance first touches this class, so no
     * explicit locking is needed.
     */
    private static class InstanceImpl {
        private static final FPXTraceRisk mInstance = new FPXTraceRisk();
    }

    private FPXTraceRisk() {
    }

    public static FPXTraceRisk getInstance() {
        return InstanceImpl.mInstance;
    }

    //*****************pay******************************

    private String payTraceId = "";
    /**
     * Read each time an event is built, not stored per run, so it must be set before payStart for
     * the whole run to report the same channel.
     */
    public String channel = "";
    /**
     * 支付流程-开始
     */
    public void payStart(String productId) {
        // Replaces any id left by an unfinished run, so an interrupted flow does not leak its id
        // into the next one.
        payTraceId = createTraceId();
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("product_id", productId);
            map.put("trace_id", payTraceId);
            map.put("channel", this.channel);
            FPXLogAgent.getInstance().traceRisk("pay_start", map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付流程-初始化
     */
    public void payInit(String status, int errorCode, String errorMessage) {
        payBase("pay_init", status, errorCode, errorMessage, null);
    }

    /**
     * 支付流程-获取列表
     */
    public void payList(String status, int errorCode, String errorMessage, String url) {
        payBase("pay_list", status, errorCode, errorMessage, null, url);
    }

    /**
     * 支付流程-创建订单
     */
    public void payOrder(String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo, String url) {
        payBase("pay_order", status, errorCode, errorMessage, orderInfo, url);
    }

    /**
     * 支付流程-支付结果
     */
    public void payPurchase(String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo) {
        payBase("pay_purchase", status, errorCode, errorMessage, orderInfo);
    }

    /**
     * 支付流程-服务端订单验证
     */
    public void payVerify(String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo, String url) {
        payBase("pay_verify", status, errorCode, errorMessage, orderInfo, url);
    }

    public void payConsume(String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo) {
        payBase("pay_consume", status, errorCode, errorMessage, orderInfo);
    }

    /**
     * 支付流程-结束
     */
    public void payEnd(String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo) {
        payBase("pay_end", status, errorCode, errorMessage, orderInfo);
        // Cleared only after the end event is sent, so pay_end still carries the run's id.
        payTraceId = "";
    }

    /**
     * Overload for steps without a URL; the "" it passes makes the url key be skipped.
     */
    private void payBase(String eventName, String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo) {
        payBase(eventName, status, errorCode, errorMessage, orderInfo, "");
    }
    private void payBase(String eventName, String status, int errorCode, String errorMessage, FpxOrderInfo orderInfo, String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Error fields are sent for any status other than exactly "success", including null
            // and "". For example, status "fail" with code 10300 adds error_code 10300 and the
            // given message.
            if(!"success".equals(status)){
                map.put("error_code", errorCode);
                map.put("error_message", errorMessage);
            }
            // A null order is replaced by an empty one, so its fields report as null, except
            // product_amount, which reports the default "0".
            if (orderInfo == null) {
                orderInfo = new FpxOrderInfo();
            }
            if(!TextUtils.isEmpty(url)) {
                map.put("url", url);
            }
            map.put("event", eventName);
            map.put("status", status);
            map.put("product_id", orderInfo.getProductId());
            map.put("order_id", orderInfo.getOrderId());
            map.put("product_amount", orderInfo.getAmount());
            map.put("product_currency", orderInfo.getCurrency());
            map.put("channel", this.channel);

            map.put("trace_id", payTraceId);
            FPXLogAgent.getInstance().traceRisk(eventName, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * MD5 of the device id joined with the current time in milliseconds; two starts on the same
     * device within one millisecond yield the same id.
     */
    private String createTraceId(){
        return FunEncrypt.md5(DeviceUtils.getDeviceId()+System.currentTimeMillis());
    }

    //*****************login******************************
    /**
     * 监控登陆-登陆开始
     */
    public void loginStart(){
        // Passes status "", so, because "" is not "success", this event always carries error_code
        // 0 and an empty error_message.
        loginBase("login_start", "", 0, "");
    }
    /**
     * 监控登陆-通行证验证
     */
    public void loginPassportCheck(String status, int errorCode, String errorMessage){
        loginBase("login_passport_check", status, errorCode, errorMessage);
    }
    /**
     * 监控登陆-回调
     */
    public void loginCallback(String status, int errorCode, String errorMessage){
        loginBase("login_callback", status, errorCode, errorMessage);
    }

    /**
     * 登出检查
     */
    public void logOut(String status, int errorCode, String errorMessage){
        loginBase("logout", status, errorCode, errorMessage);
    }

    /**
     * SDK初始化检查
     */
    public void sdkInit(String status, int errorCode, String errorMessage){
        loginBase("sdk_init", status, errorCode, errorMessage);
    }

    /**
     * 记录配置参数获取情况
     */
    public void configServer(String status, int errorCode, String errorMessage){}

    private void loginBase(String eventName, String status, int errorCode, String errorMessage){
        try {
            Map<String, Object> map = new HashMap<>();
            if(!"success".equals(status)){
                map.put("error_code", errorCode);
                map.put("error_message", errorMessage);
            }
            map.put("event", eventName);
            // Unlike payBase, an empty or null status is left out of the map instead of being
            // sent.
            if(!TextUtils.isEmpty(status))
            map.put("status", status);
            FPXLogAgent.getInstance().traceRisk(eventName, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
