/*
 * Lifecycle side of the platform module. It forwards host startup and Activity callbacks to the
 * account and pay templates through PlatformDistribution. attachBaseContext parses the config and
 * starts the distributor with its "sdk_list". appOnCreate keeps the context, forwards the call and
 * shows the splash on the UI thread, and init prepares ProductManager and then forwards init after
 * 200 ms. callFunction routes a call by method name: first to PlatformWrapperExternal, then to the
 * pay template, and otherwise to the account template. Each forwarding method calls the pay
 * template only when it is a different object from the account template.
 */
package com.obterex.sdk.fpx.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.splash.SplashManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformWrapperInternal {

    private PlatformWrapperInternal() {
    }

    // 应用上下文
    private Context mContext;

    /**
     * Returns the single instance, created when the holder class is first loaded.
     */
    public static final PlatformWrapperInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    //初始化每个子sdk
    void attachBaseContext(final Context context, final String config) {
        //尝试解析配置项
        JSONObject json = JsonUtils.parseObject(config);
        // A config that JsonUtils cannot parse stops set-up here, and the distributor is never
        // initialised.
        if (json == null) {
            FunLog.e("platform module init failed, please check config file");
            return;
        }
        // optJSONArray gives null when "sdk_list" is missing or not an array. That case and an
        // empty array both end in the error branch.
        JSONArray list = json.optJSONArray("sdk_list");
        // 开始进行初始化
        if (list != null && list.length() > 0) {
            // Logs the full config text at error level on success as well.
            FunLog.e("platform module init: " + config);
            PlatformDistribution.getInstance().init(context, list);
        } else {
            FunLog.e("platform module init failed, please check config file");
        }
    }

    /**
     * Returns null until appOnCreate has run.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * The context is stored before forwarding, so getContext already returns it while the
     * templates handle appOnCreate.
     */
    void appOnCreate(final Context context) {
        mContext = context;
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.appOnCreate(context);
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.appOnCreate(context);
            }
        }, false);
        //显示闪屏
        ThreadUtil.runOnUI(() -> SplashManager.getInstance().showSplash(context));
    }


    /**
     * ProductManager is initialised at once. The templates' init runs 200 ms later on the Looper
     * of the calling thread, because new Handler() binds to that Looper and needs one to exist.
     */
    void init() {
        //初始化商品管理器
        ProductManager.getInstance().init();
        //延迟调用分发器的distribute方法
        new Handler().postDelayed(() -> PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.init();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.init();
            }
        }, false), 200);
    }

    /**
     * 反射调用对应对象中的方法
     */
    Object callFunction(String functionName, Map<String, Object> params) {
        // Stays null until a declared method with a matching name is found.
        Object object = null;
        // getDeclaredMethods includes private methods and matches on the name only, so overloads
        // and private helpers such as traceEventBI also select the external wrapper.
        Method[] methods = PlatformWrapperExternal.getInstance().getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                object = PlatformWrapperExternal.getInstance();
                break;
            }
        }

        // The pay template is searched only when the external wrapper has no method of that name
        // and a pay template exists.
        if (object == null && PlatformDistribution.getInstance().getPayTemplate() != null) {
            methods = PlatformDistribution.getInstance().getPayTemplate().getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(functionName)) {
                    object = PlatformDistribution.getInstance().getPayTemplate();
                    break;
                }
            }
        }

        // Any other name falls to the account template, which can itself be null.
        if (object == null) {
            // 默认交给账号模板处理
            object = PlatformDistribution.getInstance().getAccountTemplate();
        }

        // Whatever ClassUtils.invoke returns for the chosen object, under the "platform" module
        // name, is returned to the caller.
        return ClassUtils.invoke(object, "platform", functionName, params);
    }

    /**
     * Like each Activity callback below, it forwards to the account template and then, if it is a
     * different object, to the pay template.
     */
    public void onStart() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onStart();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onStart();
            }
        }, false);
    }

    public void onResume() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onResume();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onResume();
            }
        }, false);
    }

    public void onPause() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onPause();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onPause();
            }
        }, false);
    }

    public void onStop() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onStop();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onStop();
            }
        }, false);
    }

    public void onRestart() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onRestart();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onRestart();
            }
        }, false);
    }

    /**
     * The intent is handed unchanged to both templates.
     */
    public void onNewIntent(final Intent intent) {

        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onNewIntent(intent);
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onNewIntent(intent);
            }
        }, false);
    }

    /**
     * Every template receives every result, so each must filter by requestCode itself.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onActivityResult(requestCode, resultCode, data);
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onActivityResult(requestCode, resultCode, data);
            }
        }, false);
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onConfigurationChanged(newConfig);
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onConfigurationChanged(newConfig);
            }
        }, false);
    }

    /**
     * The same arrays reach both templates.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }, false);
    }

    /**
     * Distributes with false, so no error handler is wired for teardown.
     */
    public void onDestroy() {
        //调用分发器的distribute方法
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            if (accountTemplate != null) {
                accountTemplate.onDestroy();
            }
            if (payTemplate != null && payTemplate != accountTemplate) {
                payTemplate.onDestroy();
            }
        }, false);
    }

    /**
     * Joins the permission lists of both templates and skips the pay list when it is the same
     * object as the account template. With no templates, the list is empty.
     */
    public List<PermissionInfo> providerPermission() {
        List<PermissionInfo> list = new ArrayList<>();
        if (PlatformDistribution.getInstance().getAccountTemplate() != null)
            list.addAll(PlatformDistribution.getInstance().getAccountTemplate().providerPermission());
        if (PlatformDistribution.getInstance().getPayTemplate() != null && PlatformDistribution.getInstance().getPayTemplate() != PlatformDistribution.getInstance().getAccountTemplate())
            list.addAll(PlatformDistribution.getInstance().getPayTemplate().providerPermission());
        return list;
    }

    /**
     * Holder for the lazily created single instance.
     */
    private static class InstanceImpl {
        private static final PlatformWrapperInternal mInstance = new PlatformWrapperInternal();
    }
}
