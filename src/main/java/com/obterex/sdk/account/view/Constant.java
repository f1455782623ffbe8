/*
 * Holds shared constants for the account UI, grouped into nested static classes: a design canvas
 * size, numeric result codes, colour strings and image paths. FPToast and FPLoadingView pass the
 * colours to Color.parseColor and the image paths to ImgLoader.load.
 */
package com.obterex.sdk.account.view;

public class Constant {

    public static class size {
        /**
         * Reference canvas of 1332 by 750 (landscape); FPLoadingView passes these to setAxureSize
         * before it sizes anything through the size adapter.
         */
        public static final int WIDTH = 1332;
        public static final int HEIGHT = 750;
    }

    /**
     * These are numeric codes that callers compare against; note that the success value is 1, not
     * 0 or 200.
     */
    public static class ErrorCode {
        public static final int FPX_BIND_FAIL = 10106;
        /**
         * A result check written as code == 0 would treat success as failure; compare against this
         * constant instead.
         */
        public static final int FPX_HTTP_CODE_SUCCESS = 1;
        public static final int USER_HAS_EXIST = 110004;
    }

    /**
     * Each value is an #AARRGGBB string, as Color.parseColor accepts, where the first two hex
     * digits are alpha and FF means fully opaque.
     */
    public static class color {
        public static final String COLOR_WHITE = "#FFFFFFFF";
        public static final String COLOR_MORE_GREY = "#FF666666";
        public static final String COLOR_CLICK_TEXT = "#FF668ECE";
        public static final String COLOR_ORANGE = "#FFFE6917";
        public static final String COLOR_GREY = "#FFF2F2F2";
        public static final String COLOR_TITLE = "#FF001111";
        public static final String COLOR_TEXT_DESC = "#FF111111";
        public static final String COLOR_OR_TEXT = "#FFC3C3C5";
        public static final String COLOR_HINT = "#FF999999";
        public static final String COLOR_BIND_LINE = "#FFCCCCCC";
        public static final String COLOR_LINE = "#FFE1E1E1";
        /**
         * An alpha of 05 is 5 of 255, about 2% opacity, so this colour is nearly invisible on its
         * own.
         */
        public static final String COLOR_SHADOW = "#05000000";
        public static final String COLOR_TEXT_TOAST = "#FF303030";
        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
        public static final String COLOR_NO_FOCUS = "#FFE7E7E7";
        /**
         * An alpha of C8 is 200 of 255, about 78%, which gives the loading panel in FPLoadingView
         * its dark, mostly opaque look.
         */
        public static final String COLOR_LOADING = "#C8000000";
        public static final String COLOR_FORGET = "#FFFE6918";
        public static final String COLOR_TEXT_CODE_TITLE = "#FF14171A";
    }

    /**
     * Every image constant here is IMAGE_HEADER followed by a path under fp_res/, which
     * ImgLoader.load receives as is.
     */
    public static class image {
        /**
         * Concatenating a constant with a literal is a compile-time constant expression, so
         * classes that statically import these values inline them and must be recompiled if the
         * prefix or a path changes.
         */
        private static final String IMAGE_HEADER = "android_asset://";
        public static final String IMG_LOADING = IMAGE_HEADER + "fp_res/fp__loading.png";
        public static final String IMG_ICON_DEFAULT = IMAGE_HEADER + "fp_res/fp__logo_default.png";
        public static final String IMG_ICON = IMAGE_HEADER + "fp_res/fp__logo.png";
        /**
         * The _cn logo variants sit alongside the default logos; picking between them is left to
         * the calling code.
         */
        public static final String IMG_ICON_DEFAULT_CN = IMAGE_HEADER + "fp_res/fp__logo_default_cn.png";
        public static final String IMG_ICON_CN = IMAGE_HEADER + "fp_res/fp__logo_cn.png";
        public static final String IMG_HISTORY_ICON = IMAGE_HEADER + "fp_res/fp__history_icon.png";
        public static final String IMG_BIND_ROLE_ICON = IMAGE_HEADER + "fp_res/fp__bind_role_icon.png";
        /**
         * FPToast picks IMG_TOAST_ICON for success and IMG_TOAST_ERROR_ICON for failure; note that
         * the error icon's file name says closed rather than error.
         */
        public static final String IMG_TOAST_ICON = IMAGE_HEADER + "fp_res/fp__toast_icon.png";
        public static final String IMG_TOAST_ERROR_ICON = IMAGE_HEADER + "fp_res/fp__toast_closed.png";
        public static final String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "fp_res/fp__login_type_facebook.png";
        public static final String IMG_LOGIN_TYPE_WECHAT = IMAGE_HEADER + "fp_res/fp__login_type_wechat.png";
        public static final String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "fp_res/fp__login_type_pwd.png";
        public static final String IMG_LOGIN_TYPE_GOOGLE = IMAGE_HEADER + "fp_res/fp__login_type_google.png";
        public static final String IMG_LOGIN_TYPE_GUEST = IMAGE_HEADER + "fp_res/fp__login_type_guest.png";
        public static final String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "fp_res/fp__login_type_email.png";
        public static final String IMG_LOGIN_TYPE_LINE = IMAGE_HEADER + "fp_res/fp__login_type_line.png";
        public static final String IMG_LOGIN_TYPE_TW = IMAGE_HEADER + "fp_res/fp__login_type_tw.png";
        public static final String IMG_LOGIN_TYPE_QQ = IMAGE_HEADER + "fp_res/fp__login_type_qq.png";
        public static final String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "fp_res/fp__login_type_phone.png";
        public static final String IMG_LOGIN_TYPE_HUAWEI = IMAGE_HEADER + "fp_res/fp__login_type_huawei.png";
        public static final String IMG_DOWN = IMAGE_HEADER + "fp_res/fp__down.png";
        public static final String IMG_DOWN_NEW = IMAGE_HEADER + "fp_res/fp__down_new.png";
        public static final String IMG_UP_NEW = IMAGE_HEADER + "fp_res/fp__up_new.png";
        public static final String IMG_QUICK_LOGIN_DOWN = IMAGE_HEADER + "fp_res/fp__quick_login_down.png";
        public static final String IMG_GUEST_TIPS_DOWN = IMAGE_HEADER + "fp_res/fp__tips_down.png";
        public static final String IMG_BAR_CLOSE = IMAGE_HEADER + "fp_res/fp__toolbar_close.png";
        public static final String IMG_EYE_TRUE = IMAGE_HEADER + "fp_res/fp__login_eye_true.png";
        public static final String IMG_EYE_FALSE = IMAGE_HEADER + "fp_res/fp__login_eye_false.png";
        /**
         * FPLoadingView uses this grey variant, not IMG_LOADING, for its rotating icon.
         */
        public static final String IMG_LOADING_GREY = IMAGE_HEADER + "fp_res/fp__loading_grey.png";
        public static final String IMG_CHECKED_TRUE = IMAGE_HEADER + "fp_res/fp__checked_true.png";
        public static final String IMG_CHECKED_FALSE = IMAGE_HEADER + "fp_res/fp__checked_false.png";
        public static final String IMG_ARROW_RIGHT = IMAGE_HEADER + "fp_res/fp__arrow_right.png";
        public static final String IMG_ACCOUNT_PRIVACY_POLICY = IMAGE_HEADER + "fp_res/fp__account_privacy_policy.png";
        public static final String IMG_ACCOUNT_AGREEMENT = IMAGE_HEADER + "fp_res/fp__account_agreement.png";
        public static final String IMG_ACCOUNT_PRIVACY = IMAGE_HEADER + "fp_res/fp__account_privacy.png";
        public static final String IMG_ACCOUNT_MANAGER = IMAGE_HEADER + "fp_res/fp__account_manager.png";
        public static final String IMG_ACCOUNT_DELETE = IMAGE_HEADER + "fp_res/fp__account_delete.png";
        public static final String IMG_ACCOUNT_GUEST = IMAGE_HEADER + "fp_res/fp__account_guest.png";
        public static final String IMG_START_NEW_GAME = IMAGE_HEADER + "fp_res/fp__account_start_game.png";
        public static final String IMG_NETWORK_EMPTY = IMAGE_HEADER + "fp_res/fp__network_empty.png";
        public static final String IMG_NETWORK_ERR = IMAGE_HEADER + "fp_res/fp__network_err.png";
        public static final String IMG_DEFAULT_AVATAR = IMAGE_HEADER + "fp_res/fp__default_avatar.png";
        public static final String IMG_FORGET_PWD = IMAGE_HEADER + "fp_res/fp__forget_pwd.png";
        public static final String IMG_CLOSE = IMAGE_HEADER + "fp_res/fp__close.png";
        public static final String IMG_BACK = IMAGE_HEADER + "fp_res/fp__back.png";
        public static final String IMG_ARROW = IMAGE_HEADER + "fp_res/fp__arrow.png";
        public static final String IMG_ID = IMAGE_HEADER + "fp_res/fp__id.png";
        public static final String IMG_VALID = IMAGE_HEADER + "fp_res/fp__valid.png";
        /**
         * The button pair follows the same true and false naming as COLOR_BUTTON_FALSE, for
         * enabled and disabled looks.
         */
        public static final String IMG_BUTTON = IMAGE_HEADER + "fp_res/fp__button.png";
        public static final String IMG_BUTTON_FALSE = IMAGE_HEADER + "fp_res/fp__button_false.png";
    }
}
