/*
 * Each request starts from the shared base fields, adds its endpoint fields, and goes through the
 * one private send helper. The reply becomes a FunResult, and an endpoint-specific parser fills
 * its data only when code is 1. The payment calls also report every outcome to FPXTraceRisk before
 * calling the caller's callback. Guest-login results go through checkGuestLogin, which can hold
 * the result back behind a captcha dialog and pass a verification id to a retry callback instead.
 */
package com.obterex.sdk.fpx.platform.api;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.view.widget.FPSMCaptchaDialog;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.FunApiError;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.bi.BIManager;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>FPX 平台服务端接口（登录校验、商品列表、下单、验单）</p>
 *
 * Every request is a POST of an AES-encrypted JSON body built by core FunRequestHelper
 * (AUTH / Sec-Tag / Fp-Device-Token headers); the answer is AES-encrypted JSON
 * {"code":int,"msg":String,"data":{...}}, code 1 = success. HTTP failures give 101000
 * (or the code/msg of a JSON 400/403/500 body). Results are delivered on the UI thread.
 * Every body carries: app_id, channel_id, sub_channel_id, package_id, fp_device_id, os, lang.
 *
 * servers.account.domain + /api/login_verify
 *   in : channel_uid (passport fpUid), session_key (passport session)
 *   out: data {channel_uid, account_id, ticket, session_key, current_fpid, is_new, is_formal,
 *        account_create_ts, delete_time_left, fpid_list[]} (same data as /api/device_login);
 *        110018 = account blocked
 * servers.payment.domain + /api/product_list
 *   in : (common fields only)
 *   out: data {products:[{product_id, channel_product_id, amount, amount_fen, currency, desc, price}]}
 * servers.payment.domain + /api/create_order
 *   in : product_id, product_name, product_desc, amount, account_id, role_id, server_id, fpid,
 *        extra_data, callback_url
 *   out: data {order_id, currency?, notify_url?, sign?}
 * servers.payment.domain + /api/verify_order
 *   in : order_id, product_id, amount, account_id, pay_channel ("google"),
 *        channel_data {purchase_data (Google purchase JSON text), data_signature}
 *   out: code 1 = purchase accepted (the purchase may then be consumed)
 */
public class PlatformApi {

    /**
     * These paths are added to the domain that BaseWrapperManager returns for the server key, so
     * the same path works on any configured host.
     */
    private static final String LOGIN_VERIFY = "/api/login_verify";
    private static final String PRODUCT_LIST = "/api/product_list";
    private static final String CREATE_ORDER = "/api/create_order";
    private static final String VERIFY_ORDER = "/api/verify_order";

    /**
     * Called once per request, on the UI thread, for both server replies and HTTP failures.
     */
    public interface ApiCallback<T> {
        void onResult(FunResult<T> result);
    }

    /**
     * Receives the captcha id (rid) after a passed check, so the caller can retry the login with
     * it.
     */
    public interface RiskCallback {
        void onRisk(String rid);
    }

    /**
     * 登录校验：通行证 uid + session 换取 FPX 账号数据
     */
    public static void loginVerify(AccountInfo accountInfo, ApiCallback<FPXUserData> callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "channel_uid", accountInfo.userId);
        FunJson.put(params, "session_key", accountInfo.token);
        // Goes to the "account" server. parseUser runs only when the reply code is 1, so on any
        // other code result.data stays unset.
        send(url("account", LOGIN_VERIFY), params, callback, (result, data) -> result.data = parseUser(data));
    }

    /**
     * 游客登录结果处理：中风险弹出验证码，验证通过后把 rid 交给 riskCallback 重新登录；其余结果直接回调
     */
    public static void checkGuestLogin(int code, String msg, FPXUserData user, ApiCallback<FPXUserData> callback, RiskCallback riskCallback) {
        // Runs on the UI thread because the middle-risk branch creates and shows a dialog, and
        // callers may be on any thread.
        ThreadUtil.runOnUI(() -> {
            // Both risk levels are recorded, but only the middle level opens the captcha. A
            // high-risk code goes straight to callback with its original code and msg.
            if (code == PlatformApiCode.CODE_ACCOUNT_RISK_MIDDLE || code == PlatformApiCode.CODE_ACCOUNT_RISK_HIGH) {
                BIManager.getInstance().riskRecord(code);
            }
            // Without a riskCallback there is no way to retry, so even a middle-risk code falls
            // through and is returned unchanged.
            if (code == PlatformApiCode.CODE_ACCOUNT_RISK_MIDDLE && riskCallback != null) {
                FPSMCaptchaDialog dialog = new FPSMCaptchaDialog(FunSdk.getActivity());
                FunViewManager.showView(dialog);
                // The height is the scaled width divided by 2.9, then doubled. For example, if
                // realSize(500) returns 500, the height is (int)(500 / 2.9 * 2) = 344.
                int width = dialog.getSizeAdapter().realSize(500);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int) (width / 2.9f * 2));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout layout = new RelativeLayout(dialog.getContext());
                layout.addView(SMCaptchaManager.getInstance().getView(dialog.getContext(), new SmCaptchaWebView.ResultListener() {
                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onError(int errCode) {
                        // If the captcha fails to load or run, the dialog closes and the caller
                        // gets the original risk result, so the login ends with that code rather
                        // than retrying.
                        dialog.dismiss();
                        BIManager.getInstance().riskVerification(false);
                        callback.onResult(result(code, msg, user));
                    }

                    @Override
                    public void onSuccess(CharSequence rid, boolean isPass) {
                        // Only a passed check acts. The rid goes to riskCallback and callback is
                        // not called on this path.
                        if (isPass) {
                            dialog.dismiss();
                            BIManager.getInstance().riskVerification(true);
                            riskCallback.onRisk(rid.toString());
                        }
                    }
                }), lp);
                dialog.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Returns without calling callback. The outcome is delivered later, either from
                // onError or through riskCallback.
                return;
            }
            callback.onResult(result(code, msg, user));
        });
    }

    /**
     * 拉取商品列表，成功时写入缓存 fpx_product_list（FPXData 在内存列表为空时读取）
     */
    public static void getProductList(ApiCallback<FpxProduct> callback) {
        String url = url("payment", PRODUCT_LIST);
        // The explicit type witness binds T for both lambdas. The first lambda receives every
        // result, the second only a code-1 reply.
        PlatformApi.<FpxProduct>send(url, baseParams(), result -> {
            // The trace event fires for every outcome, including HTTP failures mapped by
            // FunApiError, before the caller sees the result.
            FPXTraceRisk.getInstance().payList(result.code == 1 ? "success" : "fail", result.code, result.msg, url);
            callback.onResult(result);
        }, (result, data) -> {
            FpxProduct product = new FpxProduct();
            JSONArray products = FunJson.optJArray(data, "products");
            JSONArray cache = new JSONArray();
            // Each array element is read as text and parsed into FPXProductData. It is then
            // serialised again and stored as a string, so the cache is a JSON array of JSON
            // strings, for example two products give ["{...}","{...}"].
            for (int i = 0; i < products.length(); i++) {
                FPXProductData productData = new FPXProductData();
                productData.parseJson(products.optString(i));
                product.list.add(productData);
                cache.put(productData.toJson().toString());
            }
            // Every successful reply overwrites the cache, so a success with no products stores
            // "[]".
            FunSPUtil.putStr(FunSdk.getAppContext(), "fpx_product_list", cache.toString());
            result.data = product;
        });
    }

    /**
     * 创建订单：服务端订单号等写回传入的 order，并作为 data 返回
     */
    public static void createOrder(FpxOrderInfo order, ApiCallback<FpxOrderInfo> callback) {
        String url = url("payment", CREATE_ORDER);
        JSONObject params = baseParams();
        FunJson.put(params, "product_id", order.getProductId());
        FunJson.put(params, "product_name", order.getProductName());
        FunJson.put(params, "product_desc", order.getProductDesc());
        FunJson.put(params, "amount", order.getAmount());
        FunJson.put(params, "account_id", order.getAccountId());
        FunJson.put(params, "role_id", order.getGameRoleId());
        FunJson.put(params, "server_id", order.getGameServerId());
        FunJson.put(params, "fpid", order.getFpid());
        FunJson.put(params, "extra_data", order.getExtraData());
        FunJson.put(params, "callback_url", order.getCallbackUrl());
        // The same order object is filled in by the parser and returned as data, so the caller's
        // own reference already carries the server order id.
        PlatformApi.<FpxOrderInfo>send(url, params, result -> {
            FPXTraceRisk.getInstance().payOrder(result.code == 1 ? "success" : "fail", result.code, result.msg, order, url);
            callback.onResult(result);
        }, (result, data) -> {
            // The order id is always overwritten. currency, notify_url and sign change only when
            // the server sends them, so any values already set on the order stay otherwise.
            order.setOrderId(FunJson.optString(data, "order_id"));
            if (data.has("currency")) order.setCurrency(data.optString("currency"));
            if (data.has("notify_url")) order.setNotifyUrl(data.optString("notify_url"));
            if (data.has("sign")) order.setSign(data.optString("sign"));
            result.data = order;
        });
    }

    /**
     * Google 验单（本地有订单时）
     */
    public static void verifyOrderGoogle(FpxOrderInfo order, String channelData, ApiCallback<Void> callback) {
        String url = url("payment", VERIFY_ORDER);
        JSONObject params = baseParams();
        FunJson.put(params, "order_id", order.getOrderId());
        FunJson.put(params, "product_id", order.getProductId());
        FunJson.put(params, "amount", order.getAmount());
        FunJson.put(params, "account_id", order.getAccountId());
        FunJson.put(params, "pay_channel", "google");
        // channelData arrives as JSON text and is parsed here, so it is sent as a nested object
        // rather than as a quoted string.
        FunJson.put(params, "channel_data", FunJson.toJObject(channelData));
        PlatformApi.<Void>send(url, params, result -> {
            FPXTraceRisk.getInstance().payVerify(result.code == 1 ? "success" : "fail", result.code, result.msg, order, url);
            callback.onResult(result);
        }, null);
    }

    /**
     * 验单（本地订单丢失时只凭订单号）；productId 未知时传 ""
     */
    public static void verifyOrder(String productId, String orderId, String channelData, ApiCallback<Void> callback) {
        // Builds a bare order holding only product id and order id. The amount and account id sent
        // are whatever a new FpxOrderInfo holds by default.
        FpxOrderInfo order = new FpxOrderInfo();
        order.setProductId(productId);
        order.setOrderId(orderId);
        verifyOrderGoogle(order, channelData, callback);
    }

    /**
     * Fills result.data from the reply's "data" object. send calls it only when code is 1.
     */
    private interface DataParser<T> {
        void parse(FunResult<T> result, JSONObject data);
    }

    /**
     * server is a key such as "account" or "payment", resolved by BaseWrapperManager.
     */
    private static String url(String server, String path) {
        return BaseWrapperManager.getInstance().getHttpDomainUrl(server) + path;
    }

    /**
     * A new object is built for each request, so the fields one endpoint adds never reach another
     * request.
     */
    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(params, "channel_id", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        FunJson.put(params, "sub_channel_id", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
        FunJson.put(params, "package_id", BaseWrapperManager.getInstance().getFpxConfig("package_id"));
        FunJson.put(params, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(params, "os", "android");
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        return params;
    }

    /**
     * toUIThread means both onResponse and onFailure, and so every ApiCallback, run on the UI
     * thread.
     */
    private static <T> void send(String url, JSONObject params, ApiCallback<T> callback, DataParser<T> parser) {
        FunHttpHelper.send(FunRequestHelper.getInstance().buildAesRequestBuilder(url, params)
                .toUIThread()
                .timeout(5000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                FunResult<T> result = new FunResult<>();
                // A missing or unreadable code gives -1, which is never the success value, so a
                // broken body counts as a failure.
                result.code = FunJson.optInt(body, "code", -1);
                result.msg = FunJson.optString(body, "msg");
                // Any code other than 1, or a null parser, skips parsing, and data keeps its
                // default.
                if (result.code == 1 && parser != null) {
                    parser.parse(result, FunJson.optJObject(body, "data"));
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[PlatformApi] {0} failure, {1}", url, e.httpInfo());
                // Transport failures are turned into a FunResult by FunApiError, so callers see
                // only one result type.
                callback.onResult(FunApiError.handleFailureResponse(e));
            }
        });
    }

    /**
     * Re-wraps a guest-login outcome unchanged, so the captcha path can still return the original
     * code, msg and user.
     */
    private static FunResult<FPXUserData> result(int code, String msg, FPXUserData user) {
        FunResult<FPXUserData> result = new FunResult<>();
        result.code = code;
        result.msg = msg;
        return result.setData(user);
    }

    /**
     * org.json opt getters turn missing fields into "", 0 or false, so a partial reply still gives
     * a user object.
     */
    private static FPXUserData parseUser(JSONObject data) {
        FPXUserData user = new FPXUserData();
        user.userId = data.optString("channel_uid");
        user.accountId = data.optString("account_id");
        user.ticket = data.optString("ticket");
        user.sessionKey = data.optString("session_key");
        user.currentFpId = data.optLong("current_fpid");
        user.isNew = data.optBoolean("is_new");
        user.isFormal = data.optBoolean("is_formal");
        user.userIdCreateTs = data.optLong("account_create_ts");
        user.deleteAccountTimeDown = data.optLong("delete_time_left");
        user.fpIdList = new ArrayList<>();
        JSONArray fpIds = FunJson.optJArray(data, "fpid_list");
        for (int i = 0; i < fpIds.length(); i++) {
            user.fpIdList.add(fpIds.optLong(i));
        }
        // Keeps the whole data object as JSON text, so fields not copied above are still
        // available.
        user.loginData = data.toString();
        return user;
    }
}
