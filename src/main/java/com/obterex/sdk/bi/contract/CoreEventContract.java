/*
 * Defines constant event-name strings and holds no logic. Each value is the lowercase,
 * underscore-joined form of its constant's name; for example, FOCUS_IN is "focus_in", so a name
 * can be sent exactly as written.
 */
package com.obterex.sdk.bi.contract;

/**
 * Every member is a static final String literal, so the compiler inlines each value into its
 * callers, and changing a value means recompiling them.
 */
public class CoreEventContract {
    /**launch_start*/
    public static final String LAUNCH_START = "launch_start";
    /**launch_end*/
    public static final String LAUNCH_END = "launch_end";
    /**user_certification*/
    public static final String USER_CERTIFICATION = "user_certification";
    /**前后台切换状态*/
    /**进入游戏*/
    public static final String FOCUS_IN = "focus_in";
    /**退出游戏*/
    public static final String FOCUS_OUT = "focus_out";
    /**是否首次打开游戏*/
    public static final String FIRST_OPEN = "first_open";
    /**新增用户*/
    public static final String NEW_USER = "new_user";
    /**游戏开始*/
    public static final String SESSION_START = "session_start";
    /**游戏结束*/
    public static final String SESSION_END = "session_end";
    /**游戏内心跳事件*/
    public static final String HEART_BEAT = "heart_beat";

    /**游戏初始化*/
    public static final String LOADING = "loading";
    /**开始新手引导*/
    public static final String TUTORIAL = "tutorial";
    /**结束新手引导*/
    public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    /**防沉迷弹窗关闭*/
    public static final String ANTI_ADDICTION_KICK_OFF = "anti_addiction_kick_off";
}
