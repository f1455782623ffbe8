package com.obterex.sdk.fpx.advert;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for one ad SDK plugin, created by class name from the "sdk_list" config and driven through
 * the lifecycle callbacks it inherits.
 */
public abstract class AdvertTemplate extends WrapperLifecycleTemplate {

    /**
     * 初始化
     *
     * @param context 上下文
     * @param config  配置
     */
    public abstract void attachBaseContext(Context context, String config);


    /**
     * 事件追踪
     *
     * @param event_id 事件ID
     * @param params   事件参数
     */

    public abstract void track(String event_id, Map<String, Object> params);


    /**
     * 广告 SDK 名称
     */
    public abstract String getAdvertName();

    /**
     * 广告 SDK 版本
     */
    public abstract String getAdvertVersion();

    /**
     * 初始化wrapper模块
     */
    public void init() {
        // Runs about 500 ms after the wrapper's init, on the handler thread that posted it.
        FunLog.v("init advert name:" + getAdvertName() + "  version:" + getAdvertVersion());
    }

    /**
     * Defaults to no permissions; the wrapper concatenates every plugin's list, so never return
     * null.
     */
    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }
}
