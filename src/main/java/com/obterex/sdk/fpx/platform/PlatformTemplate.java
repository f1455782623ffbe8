/*
 * Base class that each channel plugin extends. Most hooks are empty no-ops or fixed capability
 * answers, and only attachBaseContext, getPlatformName and getPlatformVersion must be implemented.
 * createOrder drives the order flow: it creates the order through PlatformApi, stores it in
 * OrderDbManager, then calls the subclass's pay on the UI thread. When order creation fails, it
 * reports pay code 10301 to PlatformCallback and traces an "order_status" event with status 2.
 */
package com.obterex.sdk.fpx.platform;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是用来接入渠道用的，
 * 当前接入渠道时，渠道接入方法，同一个function名字可以被各个渠道各自调用
 */
public abstract class PlatformTemplate extends WrapperLifecycleTemplate {
  /**
   * 在Application.attachBaseContext()里调用此方法。
   */
  public abstract void attachBaseContext(Context context, String config);

  /**
   * 在Application.onCreate()里调用此方法。
   */
  public void appOnCreate(Context context){ };

  /**
   * 初始化接口，在调用其他接口之前，需要调用此方法
   */
  public void init() {
    // Subclasses that override init and skip super lose this name and version log line.
    FunLog.v("init platform name:" + getPlatformName() + "  version:" + getPlatformVersion());

  }

  /**
   * 登录接口
   */
  public void login(Map<String, Object> obj) {

  }

  /**
   * 登出接口
   */
  public void logout() {

  }

  /**
   * 退出接口
   */
  public void exit() {

  }

  /**
   * 创建角色接口
   */
  public void createRole(Map<String, Object> obj) {

  }

  /**
   * 开始游戏（保留）
   */
  protected void enterGames(Map<String, Object> obj) {

  }

  /**
   * 通知渠道游戏进入主界面
   */
  public void enterGame(FPXGameData FPXGameData) {

  }

  /**
   * 支付（已废弃）
   */
  @Deprecated
  public void pay(float price, String productId, String productName, String productDesc, String customData) {

  }

  /**
   * 设置语言（保留）
   */
  public void setLang(Map<String, Object> obj) {

  }

  /**
   * 开始新游戏（保留）
   */
  public void startNewGame(Map<String, Object> obj) {

  }

  /**
   * 打开商店
   */
  public void openStore(Map<String, Object> obj) {

  }
  /**
   * 查询渠道是否支持进入商店功能
   */
  public boolean openStoreEnable(Map<String, Object> obj) {

    return false;
  }

  /**
   * 查询渠道是否支持登出
   */
  public boolean hasLogout(Map<String, Object> obj) {

    // Unlike the other capability queries, logout support defaults to true.
    return true;
  }

  /**
   * 查询渠道是否支持用户中心功能
   */
  public boolean hasUserCenter(Map<String, Object> obj){
    return false;
  }

  /**
   * 查询渠道是否支持帮助中心功能
   */
  public boolean hasHelpCenter(Map<String, Object> obj){
    return false;
  }

  /**
   * 打开用户中心
   */
  public void openUserCenter(Map<String, Object> obj) {

  }

  /**
   * 打开帮助中心
   */
  public void openHelpCenter(Map<String, Object> obj) {

  }

  /**
   * 商店评分
   */
  public void getStoreGrade(Map<String, Object> obj) {

  }

  public void getProductList(){

  }


  // 渠道名字，platform初始化会用到
  public abstract String getPlatformName();


  // 渠道版本号
  public abstract String getPlatformVersion();


  public void pay(FpxOrderInfo orderInfo) {

  }

  /**
   * The original orderInfo is stored locally only after the server responds with code 1.
   */
  public void createOrder(FpxOrderInfo orderInfo) {
    PlatformApi.createOrder(orderInfo,response -> {
      try {
        if(response.code == 1){
          OrderDbManager.getInstance().addOrder(orderInfo);

          // pay receives the order returned in response.data, cast to FpxOrderInfo, not the
          // orderInfo that was passed in.
          ThreadUtil.runOnUI(() -> pay((FpxOrderInfo) response.data));

        }else{
          PlatformCallback.getInstance().payCallback(10301,"pay fail(create order fail)",null);
          reportOrderStatus(orderInfo,2,response.msg);
        }
      } catch (Throwable t) {
        PlatformCallback.getInstance().payCallback(10301,"pay fail(create order fail)",null);
        if (response != null) {
          reportOrderStatus(orderInfo,2,response.msg);
        } else {
          reportOrderStatus(orderInfo,2,"pay fail(create order fail)");
        }
      }
    });
  }


  public List<PermissionInfo> providerPermission() {
    // Returns a new empty mutable list by default, so callers may add to it.
    List<PermissionInfo> permissionInfos = new ArrayList<>();

    return permissionInfos;
  }

  /**
   * The status is sent as a string, so 2 becomes "2". The amount fills both base_price and price,
   * and transaction_id is always empty. Failures are printed and swallowed.
   */
  public void reportOrderStatus(FpxOrderInfo orderInfo,int status,String msg){
    try {
      Map<String, Object> data = new HashMap<>();
      data.put("order_id",orderInfo.getOrderId());
      data.put("transaction_id","");
      data.put("iap_product_name",orderInfo.getProductName());
      data.put("base_price",orderInfo.getAmount());
      data.put("currency",orderInfo.getCurrency());
      data.put("price",orderInfo.getAmount());
      data.put("status",""+status);
      data.put("reason",msg);

      FPXLogAgent.getInstance().traceEvent("order_status", "core", data);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }


}
