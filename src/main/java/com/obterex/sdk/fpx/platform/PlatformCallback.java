/*
 * Relays results from the channel SDK back to the game through BaseWrapperManager.wrapperCallback,
 * always tagged "platform" plus an action name such as "login" or "pay". Throughout, code 1 means
 * success. On success, several handlers first post an FPXEventHandler event and update the
 * FunLogAgent and FPXLogAgent analytics. Both outcomes are recorded with FPXTraceRisk, and
 * failures carry the code and message. The single instance is created lazily by the holder class
 * on the first getInstance call.
 */
package com.obterex.sdk.fpx.platform;

import android.os.Handler;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.view.PlatformIsDebugTipsView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformCallback {
  private PlatformCallback() {
  }
  public static final PlatformCallback getInstance() {
    return PlatformCallback.InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final PlatformCallback mInstance = new PlatformCallback();
  }

  /**
   * Init success posts "platform_init" before the risk trace. The game itself hears about init
   * only after a 1000 ms delay on the calling thread's Looper, because new Handler() binds to the
   * current thread.
   */
  public void initCallback(int code, String msg) {
    if(code == 1){
      FPXEventHandler.buildEvent().setTag("platform_init").post();
      FPXTraceRisk.getInstance().sdkInit("success",code,msg);
    }else{
      FPXTraceRisk.getInstance().sdkInit("fail",code,msg);
    }
    new Handler().postDelayed(
      () -> BaseWrapperManager.getInstance().wrapperCallback("platform", "init", code, msg, null),
      1000);
    // sandbox 环境需要弹出提醒
    if("sandbox".equals((String)BaseWrapperManager.getInstance().getFpxConfig("env"))) {
      PlatformIsDebugTipsView.showView();
    }
  }



  public void loginCallback(int code,String msg,JSONObject content){
    if (code == 1) {
      FPXEventHandler.buildEvent().setTag("platform_login").post();
      // The 1000L factor makes this a long multiplication, so a value of 1700000000 becomes
      // 1700000000000 with no int overflow.
      FunLogAgent.getInstance().setUserInfo(FPXData.getInstance().getUserData().accountId,
        FPXData.getInstance().getUserData().userIdCreateTs * 1000L);
      // The extra "new_user" event is traced only when the cached user data marks the account as
      // new, and before the login result is logged.
      if (FPXData.getInstance().getUserData().isNew) {
        FPXLogAgent.getInstance().traceEvent("new_user", "core", new HashMap<>());
      }
      FPXTraceRisk.getInstance().loginCallback("success",code,msg);

      FunLogAgent.getInstance().onGameStart();
      FPXLogAgent.getInstance().loginResult(true,"");
    } else {
      FPXTraceRisk.getInstance().loginCallback("fail",code,msg);
      FPXLogAgent.getInstance().loginResult(false,msg);
    }
    // Both outcomes are forwarded with the original content object, after all the bookkeeping
    // above.
    BaseWrapperManager.getInstance().wrapperCallback("platform", "login", code, msg, content);
  }

  public void logoutCallback(int code,String msg){
    // The logout event is posted whatever the code, while the cleanup below runs only on success.
    FPXEventHandler.buildEvent().setTag("platform_logout").post();
    if(code == 1){
      FPXTraceRisk.getInstance().logOut("success",code,msg);
      // logout后删除本地缓存的userdata
      FPXData.getInstance().clear();
      FPXLogAgent.getInstance().switchAccount();
    }else {
     FPXTraceRisk.getInstance().logOut("fail",code,msg);
    }
    BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", code, msg, null);
  }

  public void upgradeCallback(int code, String msg, JSONObject content) {
    BaseWrapperManager.getInstance().wrapperCallback("platform", "upgrade", code, msg, content);
  }

  public void payCallback(int code,String msg,JSONObject content) {
    BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, msg, content);
  }

  /**
   * Any exception while building or tracing the "payment" event is printed and swallowed, so the
   * risk trace and the game callback still run. A null orderInfo would end up here.
   */
  public void payCallback(int code,String msg,JSONObject content,FpxOrderInfo orderInfo) {
    
    if (code == 1) {
      try {
        Map<String, Object> data = new HashMap<>();
        data.put("order_id",orderInfo.getOrderId());
        data.put("iap_product_name",orderInfo.getProductName());
        data.put("base_price",orderInfo.getAmount());
        data.put("currency",orderInfo.getCurrency());
        data.put("price",orderInfo.getAmount());
        // Status "1" marks success. The failure branch uses "2" and adds the raw code as the
        // reason.
        data.put("status","1");
        FPXLogAgent.getInstance().traceEvent("payment", "core", data);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // On success the risk trace gets code 0 and an empty message, not the received values.
      FPXTraceRisk.getInstance().payPurchase("success", 0, "", orderInfo);
    } else {
      try {
        Map<String, Object> data = new HashMap<>();
        data.put("order_id",orderInfo.getOrderId());
        data.put("iap_product_name",orderInfo.getProductName());
        data.put("base_price",orderInfo.getAmount());
        data.put("currency",orderInfo.getCurrency());
        data.put("price",orderInfo.getAmount());
        data.put("status","2");
        data.put("reason",code);
        FPXLogAgent.getInstance().traceEvent("payment", "core", data);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      FPXTraceRisk.getInstance().payPurchase("fail", code, msg, orderInfo);
    }
    BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, msg, content);
  }

  public void getProductListCallback() {
    // The product list arrives asynchronously. Each product is serialized with toJson into a
    // "products" array and always reported with code 1, so an empty list yields an empty array,
    // still reported as success.
    ProductManager.getInstance().getProductList(productList -> {
      JSONArray jsonArray = new JSONArray();
      for (FPXProductData productData : productList) {
        jsonArray.put(productData.toJson());
      }

      JSONObject content = new JSONObject();
      FunJson.put(content, "products", jsonArray);

      BaseWrapperManager.getInstance().wrapperCallback("platform", "getProductsInfo", 1, "get product list success",
        content);
    });
  }

  public void exitCallback(int code,String msg){
    if(code == 1){
      // The exit event is posted only on success, but the result is forwarded either way.
      FPXEventHandler.buildEvent().setTag("platform_exit").post();
    }
    BaseWrapperManager.getInstance().wrapperCallback("platform", "exit", code, msg, null);
  }

  public void userVerifyCallback(int code, String msg) {
    BaseWrapperManager.getInstance().wrapperCallback("platform", "userVerify", code, msg, null);
  }

  public void createRoleCallback(int code, String msg, JSONObject content) {
    BaseWrapperManager.getInstance().wrapperCallback("platform", "createRole", code, msg, content);
  }
}
