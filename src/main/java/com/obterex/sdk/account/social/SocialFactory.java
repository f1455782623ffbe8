/*
 * Keeps a registry of social login providers keyed by login type and routes authorization and
 * sign-out to them. init loads each provider by reflection from the configured social entries,
 * keeping only the types the config allows. It must run before auth, logout or support can find
 * anything. Provider calls then run on the UI thread.
 */
package com.obterex.sdk.account.social;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialFactory {
    /**
     * %1$s is replaced by the social config key, so the key Facebook yields
     * com.obterex.sdk.account.social.impl.FacebookHelper.
     */
    private static final String SOCIAL_CLASS_NAME = "com.obterex.sdk.account.social.impl.%1$sHelper";

    private static final Map<ConstantInternal.LoginType, ISocialLogin> SOCIAL_TYPES = new HashMap<>();

    public static synchronized void init(FPInfo info ,FPConfig config) {
        if (info == null || config == null) {
            return;
        }
        List<ConstantInternal.LoginType> types = config.bindSupportTypeList;
        String methodName = "getInstance";
        for (Map.Entry<String, JSONObject> entry : info.socialConfig.entrySet()) {
            String socialType = entry.getKey();
            if (TextUtils.isEmpty(socialType)) {
                continue;
            }
            ISocialLogin socialLogin = (ISocialLogin) FunReflect.callStatic(String.format(SOCIAL_CLASS_NAME, socialType), methodName);
            // A null instance, or a type missing from bindSupportTypeList, skips the entry. A
            // provider whose init throws is logged and left out. A later entry with the same login
            // type replaces an earlier one.
            if (socialLogin == null || !types.contains(socialLogin.loginType())) {
                continue;
            }
            try {
                socialLogin.init(entry.getValue());
                SOCIAL_TYPES.put(socialLogin.loginType(), socialLogin);
            } catch (Exception e) {
                FunLog.i("SocialFactory add " + socialType + " login err");
            }
        }
    }

    /**
     * Failures arrive through the listener rather than being thrown. An unregistered type gets
     * E_LOGIN_TYPE_NOT_SUPPORT at once on the calling thread, and an exception from the provider's
     * auth becomes the same code carrying its message.
     */
    public static void auth(final ConstantInternal.LoginType logoutType ,final AuthResultListener listener) {
        final ISocialLogin socialLogin = getSocialLogin(logoutType);
        if (socialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    FunLog.i("SocialFactory auth ");
                    socialLogin.auth(listener);
                } catch (Exception e) {
                    listener.onResult(new FPResult<>(ConstantInternal.Code.E_LOGIN_TYPE_NOT_SUPPORT, "auth err " + e.getMessage()));
                }
            });
        } else if (listener != null) {
            listener.onResult(new FPResult<>(ConstantInternal.Code.E_LOGIN_TYPE_NOT_SUPPORT, "Not supported yet"));
        }
    }

    /**
     * Does nothing for an unregistered type; exceptions from the provider are logged, not
     * rethrown.
     */
    public static void logout(ConstantInternal.LoginType logoutType) {
        ISocialLogin socialLogin = getSocialLogin(logoutType);
        if (socialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    socialLogin.logout();
                } catch (Exception e) {
                    FunLog.i("SocialFactory logout " + socialLogin.loginType().title + " login err");
                }
            });
        }
    }


    public synchronized static ISocialLogin getSocialLogin(ConstantInternal.LoginType logoutType) {
        return SOCIAL_TYPES.get(logoutType);
    }

    public synchronized static boolean support(ConstantInternal.LoginType socialType) {
        return SOCIAL_TYPES.containsKey(socialType);
    }

    public static String getFailedMsg(ConstantInternal.LoginType loginType) {
        // Returns an empty string for null; otherwise the type's title fills the localized failure
        // template.
        return loginType == null ? "" : String.format(FunResUtil.getString("fp__account_ui_social_login_fail"), loginType.title);
    }

}
