/*
 * Holds the constant tables the account code shares: result and error codes, HTTP status values,
 * verification stage and contact-type numbers, page action numbers, preference names, the view
 * group key, and the LoginType enum. LoginType ties each sign-in method's numeric code to an icon
 * path, a title and a subtitle. Nearly everything here is a fixed value. The only logic is the
 * sandbox-dependent choice of preference names and the lookup in LoginType.getByCode.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.utils.FunResUtil;

public class ConstantInternal {

    /**
     * ERROR_CODE_NO_INIT (-10000) is what loginUI and upgrade in ObteRexIDInternal report when
     * checkInit fails. CODE_VERIFY_VIEW_FAIL (-30000) is what startNewGame reports when there is
     * no signed-in user with FPX data.
     */
    public static class Code {
        public static final int ERROR_CODE_NO_INIT = -10000;

        //绑定界面关闭
        public static final int CODE_BIND_VIEW_CLOSED = -20000;

        //登录验证失败
        public static final int CODE_VERIFY_VIEW_FAIL = -30000;

        public static final int HTTP_CODE_SUCCESS = 0;

        public static final int HTTP_SESSION_INVALID = 110002;  //会话过期

        public static final int HTTP_REQUEST_SM = 110011;   //验证码发送频率过快

        public static final int HTTP_ACCOUNT_BAN = 110017;   //账号封禁

        //第三方授权失败，请检查网络重试
        public static final int E_AUTH_FAILED = 111101;

        //用户取消授权
        public static final int E_USER_CANCEL_AUTH = 111102;

        //登录方式兼容性异常
        public static final int E_LOGIN_TYPE_NOT_SUPPORT = 111103;

        public static final int RC_SIGN_IN = 9001;

        public static final int E_SIGN_IN_INIT_FAILED = 111401;

        public static final int E_SIGN_IN_CANCEL = 111403;            //|SIGN_IN_CANCEL

        public static final int E_NOT_OBTAIN_AUTH_RESULT = 111405;    //|NOT_OBTAIN_AUTH_RESULT

        public static final int E_SIGN_IN_RESULT_EXCEPTION = 111404;  //|SIGN_IN_RESULT_EXCEPTION

    }

    /**
     * E_HTTP_ERROR sits in the 101000 range, so it cannot be mistaken for any of the three-digit
     * status values beside it.
     */
    public static class HttpCode {
        //请求错误（400）
        public static final int HTTP_400 = 400;

        //被拒绝访问（403）
        public static final int HTTP_403 = 403;

        //内外部错误（500）
        public static final int HTTP_500 = 500;

        //httpcode异常
        public static final int E_HTTP_ERROR = 101000;
    }

    /**
     * Two separate sets reuse the values 1 and 2: KEY_CODE_* name a verification stage and
     * KEY_LOGIN_TYPE_* a contact kind. Neither matches the LoginType codes: phone is 1 here but
     * 101 in the enum, so LoginType.getByCode(1) returns null.
     */
    public static class VerifyCode {
        //关键字
        //login
        public static final int KEY_CODE_LOGIN = 1;

        //绑定阶段
        public static final int KEY_CODE_BIND = 2;

        //解绑阶段
        public static final int KEY_CODE_UNBIND = 3;

        //使用手机号登录
        public static final int KEY_LOGIN_TYPE_PHONE = 1;

        //使用邮箱登录
        public static final int KEY_LOGIN_TYPE_EMAIL = 2;
    }

    /**
     * No constant here takes the value 5.
     */
    public static class ActionCode {
        // 切换账号
        public static final int PAGE_TYPE_SWITCH = 1;

        // 绑定角色
        public static final int PAGE_TYPE_BIND_ROLE = 2;

        //切换登陆页
        public static final int PAGE_TYPE_VERIFY = 3;

        //强制登录
        public static final int PAGE_TYPE_LOGIN = 4;

        //打开用户中心
        public static final int PAGE_TYPE_OPEN_USER_CENTER = 6;

        //切换账号验证中
        public static final int PAGE_TYPE_SWITCH_BY_VERIFY = 7;

    }

    /**
     * Each name is a static final computed by a method call, not a compile-time constant. It is
     * therefore fixed from ConfigManager's sandbox flag when this nested class is first
     * initialised, and a later setSandbox does not change it. With the flag on, each name gains a
     * _SANDBOX suffix; for example CONFIG_SP becomes FP_SDK_CONFIG_SANDBOX, so sandbox and live
     * data are kept under different names.
     */
    public static class Shared {

        //登录历史配置
        public static final String LOGIN_HISTORY_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK__ACCOUNT_LOGIN_HISTORY_SANDBOX" : "FP_SDK__ACCOUNT_LOGIN_HISTORY";

        //当前登录账号
        public static final String LOGIN_CURRENT_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK__ACCOUNT_LOGIN_CURRENT_SANDBOX" : "FP_SDK__ACCOUNT_LOGIN_CURRENT";

        //Config
        public static final String CONFIG_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK_CONFIG_SANDBOX" : "FP_SDK_CONFIG";

        //FP支持的国家数据
        public static final String CSC_COUNTRY_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK_CSC_SANDBOX" : "FP_SDK_CSC";

        //RemoteConfig刷新时间
        public static final String CONFIG_REFRESH_TIME = ConfigManager.getInstance().isSandbox() ? "CONFIG_REFRESH_TIME_SANDBOX" : "CONFIG_REFRESH_TIME";

        //RemoteConfig刷新时语言
        public static final String CONFIG_REFRESH_LANG = ConfigManager.getInstance().isSandbox() ? "CONFIG_REFRESH_LANG_SANDBOX" : "CONFIG_REFRESH_LANG";

        public static final String USER_CENTER_ICON_URL = ConfigManager.getInstance().isSandbox() ? "USER_CENTER_ICON_URL_SANDBOX" : "USER_CENTER_ICON_URL";

        public static final String USER_CENTER_ICON_PATH = ConfigManager.getInstance().isSandbox() ? "USER_CENTER_ICON_PATH_SANDBOX" : "USER_CENTER_ICON_PATH";

    }

    /**
     * ObteRexIDInternal.closeAllView passes this key to FunViewManager.closeAllView.
     */
    public static class ViewGroup {
        /**
         * 暂停页&用户中心页key
         */
        public static final String GROUP_ID = "fp-user-center";

    }

    /**
     * Every code below is distinct, so getByCode finds at most one constant for a given number.
     */
    public enum LoginType {

        KEY_LOGIN_TYPE_PHONE(101,
                "android_asset://fp_res/fp__login_type_phone.png",
                "fp_account_ui__account_phone",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_EMAIL(102,
                "android_asset://fp_res/fp__login_type_email.png",
                "fp_account_ui__account_email",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_GOOGLE(13,
                "android_asset://fp_res/fp__login_type_google.png",
                "Google",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_FACEBOOK(10,
                "android_asset://fp_res/fp__login_type_facebook.png",
                "Facebook",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_TW(16,
                "android_asset://fp_res/fp__login_type_tw.png",
                "Twitter",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_LINE(18,
                "android_asset://fp_res/fp__login_type_line.png",
                "Line",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_HUAWEI(19,
                "android_asset://fp_res/fp__login_type_huawei.png",
                "Huawei",
                "fp_account_ui__unbind"),

        KEY_LOGIN_TYPE_GUEST(10087,
                "android_asset://fp_res/fp__login_type_guest.png",
                "Guest",
                ""),

        KEY_LOGIN_QUICK_LOGIN(10086,
                "",
                "Quick",
                ""),

        KEY_LOGIN_TYPE_QQ(20,
                "android_asset://fp_res/fp__login_type_qq.png",
                "qq",
                "fp_account_ui__unbind"),

        /**
         * This title is fetched through FunResUtil.getString when the enum class is initialised,
         * so it stays fixed from the first use of LoginType. The other titles are literals.
         */
        KEY_LOGIN_TYPE_WECHAT(11,
                "android_asset://fp_res/fp__login_type_wechat.png",
                FunResUtil.getString("fp_ui_wechat"),
                "fp_account_ui__unbind");

        public final int code;
        public final String icon;
        public final String title;
        public final String subtitle;

        LoginType(int code, String icon, String title, String subtitle) {
            this.code = code;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getCode() {
            return code;
        }

        /**
         * Does a linear scan over values() and returns null when no constant has the code. For
         * example, getByCode(13) gives KEY_LOGIN_TYPE_GOOGLE, while getByCode(1) gives null.
         */
        public static LoginType getByCode(int code) {
            for (LoginType type : LoginType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
