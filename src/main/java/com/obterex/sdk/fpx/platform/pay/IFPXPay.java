package com.obterex.sdk.fpx.platform.pay;

/**
 * 标记接口：支付模板实现此接口时，pay 走 FPX 下单流程（PlatformTemplate.createOrder → pay(FpxOrderInfo)），
 * 否则走旧的五参数 pay。
 */
public interface IFPXPay {
}
