/*
 * Holds string keys in nested classes: tags for platform lifecycle events, a name key for wrapper
 * communication, and the privacy event tag with its parameter name.
 */
package com.obterex.sdk.fpx.core.msg_notify;

public class EventConstant {


    //platform
    public static final class platform {

        public static final String EVENT_INIT_TAG = "platform_init";


        public static final String EVENT_LOGIN_TAG = "platform_login";


        public static final String EVENT_LOGOUT_TAG = "platform_logout";

        public static final String EVENT_PURCHASE_TAG = "platform_purchase";

        public static final String EVENT_EXIT_TAG = "platform_exit";

        public static final String EVENT_ENTER_GAME_TAG = "platform_enter_game";

    }

    public static final class wrapperCommunicationName {

        public static final String ADVERT_NAME = "advert_name";

    }

    public static final class privacy {
        public static final String EVENT_TAG = "privacy";
        /**
         * Parameter key carried with the privacy event tag.
         */
        public static final String PARAM_IS_AGREE = "isAgree";

    }
}
