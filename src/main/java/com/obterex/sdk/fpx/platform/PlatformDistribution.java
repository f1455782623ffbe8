/*
 * Builds up to three PlatformTemplate plugins from a JSON SDK list: one for login only, one for
 * pay only, and a general one. Calls are routed to an account role and a pay role, and each falls
 * back to the general template when its dedicated one is missing. distribute hands both resolved
 * templates to a callback, either on the game activity's UI thread or inline. Exceptions are
 * caught and passed to an error handler.
 */
package com.obterex.sdk.fpx.platform;

import android.content.Context;
import android.util.Log;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多平台分发类
 */
public class PlatformDistribution {
    private PlatformTemplate mAccountTemplate;
    private PlatformTemplate mPayTemplate;
    private PlatformTemplate mPlatformTemplate;

    private PlatformDistribution(){

    }

    public static PlatformDistribution getInstance() {
        return PlatformDistribution.InstanceImpl.mInstance;
    }

    /**
     * Null entries are skipped. An entry whose plugin_class_name does not yield a PlatformTemplate
     * instance makes init return at once, so later entries are not processed.
     */
    public void init(Context context, JSONArray sdkList) {
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject object = sdkList.optJSONObject(i);
            if (object != null) {
                String cls = object.optString("plugin_class_name");
                PlatformTemplate template = null;
                if (ClassUtils.checkClass(cls, PlatformTemplate.class)) {
                    template = ClassUtils.getInstance(cls, PlatformTemplate.class);
                }
                if(template == null){
                    return;
                }
                String sdkType = object.optString("sdk_type");
                // Any sdk_type other than the two named values, including an empty one, fills the
                // general slot. A repeated type replaces the earlier template.
                switch (sdkType){
                    case "ChannelUseTypeOnlyLogin":
                        mAccountTemplate = template;
                        break;
                    case "ChannelUseTypeOnlyPay":
                        mPayTemplate = template;
                        break;
                    default: mPlatformTemplate = template;
                }
                // After each entry, both currently resolved templates get this entry's JSON,
                // inline. For [login L, pay P], the first pass attaches L with L's config. The
                // second pass attaches L again, this time with P's config, and then attaches P. A
                // single general template G fills both roles, so G is attached twice.
                getInstance().distribute(
                    (accountTemplate, payTemplate) -> {
                        if(accountTemplate != null ){
                            accountTemplate.attachBaseContext(context,object.toString());
                        }
                        if(payTemplate != null){
                            payTemplate.attachBaseContext(context,object.toString());
                        }
                    }, false);
            }
        }
    }

    public PlatformTemplate getAccountTemplate() {
        // The same fallback as runImpl: the dedicated template if set, otherwise the general one,
        // which may also be null.
        return mAccountTemplate != null ? mAccountTemplate : mPlatformTemplate;
    }

    public PlatformTemplate getPayTemplate() {
        return mPayTemplate != null ? mPayTemplate : mPlatformTemplate;
    }


    public void distribute(ImplRunnable r,boolean runOnMainThread){
        distribute(r,
            e -> FunLog.e("PlatformDistribution.distribute error"), runOnMainThread);
    }

    public void distribute(ImplRunnable r, ImplErrorRunnable err) {
        this.distribute(r, err, true);
    }

    public void distribute(ImplRunnable r, ImplErrorRunnable err, boolean runOnUiThread) {
        // With no template at all, nothing runs and err is not called.
        if (mPlatformTemplate == null && mPayTemplate == null && mAccountTemplate == null) {
            FunLog.w("call loginWrapper = null  can not do this interface");
            return;
        }
        if (runOnUiThread) {
            if (ActivityStackManager.getInstance().getGameActivity() != null) {
                ActivityStackManager.getInstance().getGameActivity().runOnUiThread(() -> runImpl(r, err));
            } else {
                FunLog.w("PlatformWrapper.getInstance().getActivity() == null");
            }
        } else {
            runImpl(r, err);
        }
    }

    private void runImpl(ImplRunnable r, ImplErrorRunnable err) {
        try {
            r.run(
                mAccountTemplate == null ? mPlatformTemplate : mAccountTemplate,
                mPayTemplate == null ? mPlatformTemplate : mPayTemplate);
        } catch (Exception e) {
            // err runs before logging, so it sees the exception first. Only Exception is caught,
            // so Errors propagate.
            err.run(e);
            FunLog.w("impl Exception");
            FunLog.v(Log.getStackTraceString(e));
        }
    }

    private static class InstanceImpl {
        private static final PlatformDistribution mInstance = new PlatformDistribution();
    }

    public interface ImplRunnable {
        void run(PlatformTemplate loginWrapperTemplate,PlatformTemplate payWrapperTemplate);
    }


    public interface ImplErrorRunnable {
        void run(Exception e);
    }

    public interface onInitCompleteListener {
        void onComplete();
    }
}
