/*
 * Holds the string keys, function names and file names that wrappers and their callers share,
 * grouped into nested classes, one per wrapper area such as tracking, platform, advert or
 * permission. Each nested class pairs a WRAPPER_NAME, the name callers use to address that
 * wrapper, with FUNC_ names for the operations it accepts and KEY_ names for entries of the
 * parameter maps passed to them. The code below reads only the stats and advert groups:
 * StatsWrapper routes calls by stats names, and WrapperInternal builds advert calls and looks up
 * the tracking domain config by them.
 */
package com.obterex.sdk.fpx.core.wrapper;

public class WrapperConstant {
    public static final String EXTR = "extr";
    public static final String SDK_TYPE = "sdk_type";
    /**
     * These two sdk_type values are strings, while SDK_TYPE_LOGIN_PAY further down is the int 0.
     */
    public static final String SDK_TYPE_ONLY_LOGIN = "ChannelUseTypeOnlyLogin";
    public static final String SDK_TYPE_ONLY_PAY = "ChannelUseTypeOnlyPay";

    public static final String AD_MAPPING = "ad_mapping";

    public static final int SDK_TYPE_LOGIN_PAY = 0;
    public static final String SDK_ID = "sdk_id";
    public static final String MODULE_NAME = "module_name";
    public static final String SDK_LIST = "sdk_list";
    public static final String CLASS_NAME = "module_class_name";
    public static final String PLUGIN_CLASS_NAME = "plugin_class_name";
    /**
     * Both of these are JSON file names rather than map keys like the constants around them.
     */
    public static final String CONFIG_FPX = "fpx_config.json";
    public static final String CONFIG_WRAPPER = "fpx_module_config.json";

    /**
     * WRAPPER_NAME doubles as a function name: StatsWrapper.callFunction sends a func equal to
     * "tracking" straight to WrapperInternal.track. WrapperInternal.init also uses it to look up
     * the log agent's domain config and url.
     */
    public static final class stats {
        public static final String WRAPPER_NAME = "tracking";
        /**
         * This is the fully qualified name of StatsWrapper, but the compiler does not tie the
         * string to the class, so moving or renaming StatsWrapper leaves this value stale.
         */
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper";
        /**
         * WrapperInternal.track reads the event name under this key, and when it is present it
         * wins over an "event_name" entry.
         */
        public static final String KEY_EVENT = "event";
        public static final String FUNC_TRACK = "track";
        /**
         * FUNC_TRACK_CUSTOM and FUNC_TRACK_OVERRIDE_PROPERTIES equal the names of the public
         * Map-taking methods trackCustom and overrideProperties on WrapperInternal.
         * StatsWrapper.callFunction passes such a func name on to ClassUtils.invoke.
         */
        public static final String FUNC_TRACK_CUSTOM = "trackCustom";
        public static final String FUNC_TRACK_OVERRIDE_PROPERTIES = "overrideProperties";
    }

    /**
     * FUNC_ constants here name login, payment, role, account and page operations, and KEY_
     * constants are camelCase parameter keys for role, server, product and payment data.
     */
    public static final class platform {
        public static final String WRAPPER_NAME = "platform";
        public static final String FUNC_INIT = "init";
        public static final String FUNC_LOGIN = "login";
        public static final String FUNC_LOGOUT = "logout";
        public static final String FUNC_HAS_LOGOUT = "hasLogout";
        public static final String FUNC_PAY = "pay";
        public static final String FUNC_CREATE_ROLE = "createRole";
        public static final String FUNC_ENTER_GAME = "enterGame";
        public static final String FUNC_OPEN_USER_CENTER = "openUserCenter";
        public static final String FUNC_HAS_USER_CENTER = "hasUserCenter";
        public static final String FUNC_OPEN_FORUM = "openForum";
        public static final String FUNC_HAS_FORUM = "hasForum";
        public static final String FUNC_LEVEL_UP = "levelUp";
        public static final String FUNC_GET_ACCOUNT_INFO = "getAccountInfo";
        public static final String FUNC_ACCOUNT_UPGRADE = "upgrade";
        public static final String FUNC_USER_VERIFY = "userVerify";
        public static final String FUNC_OPEN_LOGIN_PAGE = "openLoginPage";
        public static final String FUNC_EXIT = "exit";

        public static final String FUNC_GET_PRODUCT_LIST = "getProductsInfo";

        public static final String KEY_GAME_SESSION_ID = "gameSesvipLevelsionId";
        public static final String KEY_ROLE_ID = "roleId";
        public static final String KEY_ROLE_NAME = "roleName";
        /**
         * The value is "level", not "roleLevel", so it does not follow the roleId and roleName
         * pattern of its neighbours.
         */
        public static final String KEY_ROLE_LEVEL = "level";
        public static final String KEY_VIP_LEVEL = "vipLevel";
        public static final String KEY_FP_ID = "fpId";
        public static final String KEY_PRICE = "price";
        public static final String KEY_AID = "aid";
        public static final String KEY_POINT_NAME = "pointName";
        public static final String KEY_PAY_CALLBACK = "callbackUrl";
        public static final String KEY_POINT_RATE = "pointRate";
        public static final String KEY_PAY_EXTRA = "payExtra";
        public static final String KEY_ORDER_TITLE = "orderTitle";
        public static final String KEY_PRODUCT_ID = "productId";
        public static final String KEY_PRODUCT_NAME = "productName";
        public static final String KEY_PRODUCT_DESC = "productDesc";
        public static final String KEY_SERVER_ID = "serverId";
        public static final String KEY_SERVER_NAME = "serverName";
        public static final String KEY_ROLE_CREATE_TIME = "roleCreateTime";
    }
    /**
     * Role keys in this group are snake_case ("role_id"), while the platform group uses camelCase
     * ("roleId"), so role values cannot be moved between the two maps under the same key.
     */
    public static final class advert {
        public static final String WRAPPER_NAME = "advert";

        /**
         * WrapperInternal.trackAdvert writes the event name under this key before calling FPX with
         * WRAPPER_NAME and FUNC_TRACK.
         */
        public static final String KEY_EVENT_ID = "event_id";

        public static final String FUNC_TRACK = "track";
        public static final String KEY_CURRENCY = "currency";
        public static final String KEY_GAME_SERVER_MIX = "game_server_mix";
        public static final String KEY_GAME_ORDER_ID = "game_order_id";


        public static final String KEY_PRICE = "price";
        public static final String KEY_PRODUCT_ID = "productId";
        public static final String KEY_PRODUCT_NAME = "productName";

        public static final String KEY_ROLE_ID = "role_id";
        public static final String KEY_ROLE_NAME = "role_name";
        public static final String KEY_ROLE_LEVEL = "role_level";

        public static final String KEY_ROLE_VIP_LEVEL_UP = "role_vip_level_up";


    }

    public static final class notice {
        public static final String WRAPPER_NAME = "notice";
        public static final String FUNC_OPEN = "open";
        public static final String FUNC_CLOSE = "close";
        public static final String FUNC_iS_NEW_DATA = "isNewData";

    }

    public static final class privacy {
        public static final String WRAPPER_NAME = "privacy";
        public static final String FUNC_OPEN = "open";



    }

    public static final class userverify {
        public static final String WRAPPER_NAME = "userverify";
        public static final String FUNC_INIT = "init";



    }

    public static final class tools {

        public static final String WRAPPER_NAME = "tools";
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.tools.ToolsWrapper";
    }

    /**
     * The PERMISSION_ values are Android manifest permission names, and the KEY_ constants name
     * parameter map entries for this group.
     */
    public static final class permission {
        public static final String WRAPPER_NAME = "permission";
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.permission.PermissionWrapper";
        public static final String FUNC_REQUEST = "requestPermission";
        public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
        public static final String PERMISSION_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String KEY_PERMISSION = "permission";
        public static final String KEY_PERMISSION_FORCE = "permission_force";
        public static final String KEY_PERMISSION_NAME = "permission_name";
        public static final String KEY_PERMISSION_DESC = "permission_desc";
        public static final String KEY_PERMISSION_SHOW_NAME = "permission_show_name";
    }

    /**
     * These are the keys of the code, data and msg entries in callback results.
     */
    public static final class callback {
        public static final String FPX_CALLBACK_CODE = "code";
        public static final String FPX_CALLBACK_DATA = "data";
        public static final String FPX_CALLBACK_MSG = "msg";
    }

    public static final class crash {
        public static final String WRAPPER_NAME = "crash";
    }

    public static final class cms {
        public static final String WRAPPER_NAME = "cms";
    }

    public static final class common {
        public static final String WRAPPER_NAME = "common";
    }

    public static final class push {
        public static final String WRAPPER_NAME = "push";
    }

    public static final class webview {
        public static final String WRAPPER_NAME = "webview";
        public static final String FUNC_SHOW = "show";
        public static final String FUNC_CLOSE = "close";

    }

    /**
     * Both the wrapper name and the function name FunName are "share".
     */
    public static final class Share {
        public static final String WRAPPER_NAME = "share";
        public static final String FunName = "share";
    }
}
