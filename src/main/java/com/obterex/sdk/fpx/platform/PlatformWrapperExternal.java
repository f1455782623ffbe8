/*
 * Game-facing entry points for the platform module: each public method takes a string-keyed
 * parameter map, and most hand the work to the account and pay templates that PlatformDistribution
 * passes into a callback. pay checks price, productId, productName and productDesc in turn and
 * removes each from the map once read. At the first failure it reports an error and records an
 * "order_status" trace. A valid request becomes an FpxOrderInfo for IFPXPay templates, or a call
 * to the older pay signature otherwise. enterGame stores the role and server data in FPXData, and
 * pay later copies the role id, server id and fpId from that store into the order.
 */
package com.obterex.sdk.fpx.platform;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApiCode;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.pay.IFPXPay;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.view.PlatformIsDebugTipsView;

import java.util.HashMap;
import java.util.Map;

public class PlatformWrapperExternal {

    /**
     * Private so that the holder class below is the only place an instance is created.
     */
    private PlatformWrapperExternal() {
    }

    /**
     * Written by every pay call and overwritten on the next one, so it holds the product id of the
     * most recent pay attempt.
     */
    private String productId = "";

    /**
     * The holder class is loaded on first use, so the single instance is created on the first call
     * here.
     */
    public static PlatformWrapperExternal getInstance() {
        return InstanceImpl.mInstance;
    }

    // 隐藏调试提示面板
    public void hideSandboxTips(Map<String, Object> params) {
        // The params map is not read; the call only closes the debug tips view.
        PlatformIsDebugTipsView.getInstance().closeCurrentView();
    }

    /**
     * 设置当前游戏的语言
     *
     * @param params
     */
    public void setLang(Map<String, Object> params) {
        // The language is applied locally only when "lang" is present, but the whole map is still
        // forwarded to the account template below in every case.
        Object lang = params.get("lang");
        if (lang != null) {
            FunLanguageUtils.init(FunSdk.getActivity(), lang.toString());
        }
        // Passes false rather than an error handler, so unlike login and pay no failure callback
        // is wired here.
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.setLang(params);
            }
        }, false);
    }

    /**
     * 登录接口
     *
     * @param params
     */
    public void login(Map<String, Object> params) {
        // The login trace and risk trace start only after accountTemplate.login returns, and only
        // when an account template exists.
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
                    if (accountTemplate != null) {
                        accountTemplate.login(params);
                        FPXLogAgent.getInstance().startLogin();
                        FPXTraceRisk.getInstance().loginStart();
                    }
                },
                e -> PlatformCallback.getInstance().loginCallback(PlatformApiCode.CODE_LOGIN_EXCEPTION, "\u65b9\u6cd5\u6267\u884cERROR", null));
    }

    /**
     * 商品注册
     *
     * @param params
     */
    public void getProductsInfo(Map<String, Object> params) {
        // Ignores params and asks PlatformCallback to report the product list.
        PlatformCallback.getInstance().getProductListCallback();
    }


    /**
     * Builds an "order_status" event with empty order fields, status "0" and the given reason. Any
     * Throwable is printed and swallowed, so a tracing failure never interrupts the pay flow that
     * called it.
     */
    private void traceEventBI(String reason) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("order_id", "");
            map.put("iap_product_name", "");
            map.put("base_price", "");
            map.put("currency", "");
            map.put("price", "");
            map.put("status", "0");
            map.put("reason", reason);
            FPXLogAgent.getInstance().traceEvent("order_status", "core", map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 支付流程
     *
     * @param params
     */
    public void pay(final Map<String, Object> params) {
        // The risk trace starts before the null check, so it runs only for non-null maps.
        if (params != null) {
            String productIdParam = StringUtil.toString(params.get("productId"));
            FPXTraceRisk.getInstance().payStart(productIdParam);
        }
        // A null map is rejected before distribution, through wrapperCallback with the "price"
        // action and CODE_PAY_FAIL.
        if (params == null) {
            FunLog.d("pay params is null");
            BaseWrapperManager.getInstance().wrapperCallback("platform", "price", PlatformApiCode.CODE_PAY_FAIL, "pay params is null ", null);
            traceEventBI("pay params is null");
            return;
        }
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            // Declared outside the try so the parsed value is still in scope for the order below.
            float price;
            //验证价格
            try {
                // Any parse exception lands in the catch, for example a value of "abc". "6.99"
                // gives 6.99f. The key is removed only after a successful parse, so the failure
                // messages below can still show the raw value.
                price = Float.parseFloat(StringUtil.toString(params.get("price")));
                params.remove("price");
            } catch (Exception e) {
                FunLog.d("price is fail: " + params.get("price"));
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", PlatformApiCode.CODE_PAY_FAIL, "params price is fail: " + params.get("price"), null);
                traceEventBI("params price is fail: " + params.get("price"));
                return;
            }

            // Stored in the shared field, then removed from the map so it is not passed on with
            // the other parameters.
            productId = StringUtil.toString(params.get("productId"));
            params.remove("productId");
            //验证商品ID
            if (TextUtils.isEmpty(productId)) {
                FunLog.d("productId is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", PlatformApiCode.CODE_PAY_FAIL, "productId is empty ", null);
                traceEventBI("productId is empty");
                return;
            }

            // The id must be known to ProductManager. This failure goes through payCallback with
            // CODE_PAY_FAIL_PRODUCT_NO_CONFIG, unlike the wrapperCallback used by the other
            // checks.
            if (ProductManager.getInstance().getFPXProduct(productId) == null) {
                PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL_PRODUCT_NO_CONFIG, "pay fail(this product_id not match)", null);
                traceEventBI("pay fail(this product_id not match):" + productId);
                return;
            }

            //验证商品名称
            String productName = StringUtil.toString(params.get("productName"));
            // Removed before the emptiness check, so the key is gone even when validation fails.
            params.remove("productName");
            if (TextUtils.isEmpty(productName)) {
                FunLog.d("productName is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", PlatformApiCode.CODE_PAY_FAIL, "productName is empty ", null);
                traceEventBI("productName is empty");
                return;
            }
            //验证商品描述
            String productDesc = StringUtil.toString(params.get("productDesc"));
            params.remove("productDesc");
            if (TextUtils.isEmpty(productDesc)) {
                FunLog.d("productDesc is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", PlatformApiCode.CODE_PAY_FAIL, "productDesc is empty ", null);
                traceEventBI("productDesc is empty");
                return;
            }

            //透传数据
            String payExtra = StringUtil.toString(params.get("payExtra"));
            // Unlike the fields above, payExtra is not checked and may be empty.
            params.remove("payExtra");
            // With no pay template, a request that passed every check ends here with no callback
            // or trace.
            if (payTemplate != null) {
                // The order click is logged with the parsed price before the order is created.
                FPXLogAgent.getInstance().orderClick(productId, price);
                if (payTemplate instanceof IFPXPay) {
                    FpxOrderInfo fpxOrderInfo = new FpxOrderInfo();
                    // The float is turned back into text, e.g. 6.99f gives "6.99" and 6f gives
                    // "6.0".
                    fpxOrderInfo.setAmount(String.valueOf(price));
                    fpxOrderInfo.setProductId(productId);
                    fpxOrderInfo.setProductName(productName);
                    fpxOrderInfo.setProductDesc(productDesc);

                    // 游戏属性
                    fpxOrderInfo.setAccountId(FPXData.getInstance().getUserData().accountId);
                    // The role and server ids come from the game data last stored by enterGame,
                    // not from params.
                    fpxOrderInfo.setGameRoleId(FPXData.getInstance().getGameData().roleId);

                    fpxOrderInfo.setGameServerId(FPXData.getInstance().getGameData().serverId);
                    // enterGame always stores "-1" as fpId.
                    fpxOrderInfo.setFpid(FPXData.getInstance().getGameData().fpId);
                    fpxOrderInfo.setExtraData(payExtra);//透传数据
                    fpxOrderInfo.setCallbackUrl(StringUtil.toString(params.get("callbackUrl"), null)); //商户可自定义的回调地址，未传则为null
                    payTemplate.createOrder(fpxOrderInfo);
                } else {
                    //兼容旧版本 接口
                    payTemplate.pay(price, productId, productName, productDesc, payExtra);
                }
            }
        }, e -> {
            // Error handler passed to distribute. It reports CODE_PAY_FAIL through payCallback and
            // prints the stack trace.
            PlatformCallback.getInstance().payCallback(PlatformApiCode.CODE_PAY_FAIL, "\u65b9\u6cd5\u6267\u884cERROR", null);
            FunLog.d("call pay interface fail");
            e.printStackTrace();
        });
    }

    /**
     * Converts the map into FPXGameData, stores it, posts the enter-game event and forwards the
     * data to the templates.
     */
    public void enterGame(final Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            //构造游戏相关信息
            FPXGameData fpXGameData = new FPXGameData();
            // With a null map, a default FPXGameData is not stored in FPXData but is still posted
            // and passed to the templates.
            if (params != null) {
                //解析游戏相关信息数据
                fpXGameData.roleId = params.containsKey("roleId") ? String.valueOf(params.get("roleId")) : "NULL";
                fpXGameData.roleName = params.containsKey("roleName") ? String.valueOf(params.get("roleName")) : "NULL";
                fpXGameData.roleLevel = params.containsKey("level") ? String.valueOf(params.get("level")) : "0";
                fpXGameData.serverId = params.containsKey("serverId") ? String.valueOf(params.get("serverId")) : "0";
                fpXGameData.vipLevel = params.containsKey("vipLevel") ? String.valueOf(params.get("vipLevel")) : "NULL";
                fpXGameData.serverName = params.containsKey("serverName") ? String.valueOf(params.get("serverName")) : "NULL";
                fpXGameData.createTimeTs = params.containsKey("roleCreateTime") ? String.valueOf(params.get("roleCreateTime")) : "0";
                // 兼容旧的拼写错误的键名
                fpXGameData.sessionId = params.containsKey("gameSessionId") ? String.valueOf(params.get("gameSessionId"))
                        : params.containsKey("gameSesvipLevelsionId") ? String.valueOf(params.get("gameSesvipLevelsionId")) : "unknown";
                fpXGameData.aid = params.containsKey("aid") ? String.valueOf(params.get("aid")) : "";
                // Set to "-1" whatever the params hold.
                fpXGameData.fpId = "-1";

                //更新游戏相关信息
                FPXData.getInstance().updateGameData(fpXGameData);
            }

            //记录进游戏信息
            FPXEventHandler.buildEvent().setTag("platform_enter_game").post();
            FPXLogAgent.getInstance().gameStart();

            if (accountTemplate != null) {
                accountTemplate.enterGame(fpXGameData);
            }
            // When one object serves as both account and pay template, this identity check stops
            // it from receiving enterGame twice.
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.enterGame(fpXGameData);
            }
        }, false);
    }

    /**
     * Forwards exit to both templates. The identity check avoids a double call when they are the
     * same object.
     */
    public void exit(Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.exit();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.exit();
            }
        }, false);
    }

    /**
     * Only the account template is told about logout.
     */
    public void logout(Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.logout();
            }
        }, false);
    }

    /**
     * 日志开关功能
     *
     * @param params
     */
    public void setLogEnable(Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            // The flag is applied only when it is a real Boolean, so a string such as "true" is
            // ignored.
            if (params.containsKey("isDebug") && params.get("isDebug") instanceof Boolean) {
                FunLog.setLogEnable((Boolean) params.get("isDebug"));
            }
        }, false);
    }

    /**
     * Lazy holder idiom: the JVM initialises mInstance once, when getInstance first touches this
     * class.
     */
    private static class InstanceImpl {
        private static final PlatformWrapperExternal mInstance = new PlatformWrapperExternal();
    }

}
