/*
 * Collects the integer result codes of the platform layer as public constants. CODE_SUCCESS is 1.
 * The failure codes fall into five-digit blocks that the existing comments group by area: 101xx
 * for login, logout, account switching, binding and guest upgrade, 102xx for SDK initialisation,
 * 103xx for payment, 104xx for user verification and 107xx for the appeal page. Account-state
 * results use six-digit values in the 110xxx range plus 200001, and CODE_PAY_FAIL_VERIFY sits
 * outside every block at 4007. Every value here is distinct, so a code compared against these
 * constants matches exactly one name, and new codes must keep that true.
 */
package com.obterex.sdk.fpx.platform.api;

/**
 * <p>管理后台错误码</p>
 */

public class PlatformApiCode {
    /**
     * 申诉页面地址
     */
    public static final int CODE_HELP_CENTER = 10700;

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;
    /**
     * FPX SDK初始化失败
     */
    public static final int CODE_INIT_FAIL = 10200;
    /**
     * FPX SDK初始化失败，并发生异常
     */
    public static final int CODE_INIT_EXCEPTION = 10201;

    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAIL = 10100;
    /**
     * 登录失败，并发生异常
     */
    public static final int CODE_LOGIN_EXCEPTION = 10101;
    /**
     * 登出失败
     */
    public static final int CODE_LOGOUT_FAIL = 10102;
    /**
     * 登出失败，并发生异常
     */
    public static final int CODE_LOGOUT_EXCEPTION = 10103;

    /**
     * 支付失败
     */
    public static final int CODE_PAY_FAIL = 10300;
    /**
     * 支付验证失败
     */
    public static final int CODE_PAY_FAIL_VERIFY = 4007;
    /**
     * 错误的商品配置
     */
    public static final int CODE_PAY_FAIL_PRODUCT_ERROR = 10301;
    /**
     * 无此商品配置
     */
    public static final int CODE_PAY_FAIL_PRODUCT_NO_CONFIG = 10302;
    /**
     * 支付取消
     */
    public static final int CODE_PAY_CANCEL = 10303;

    /**
     * 第三方登录解绑失败
     */
    public static final int CODE_THIRD_UN_BIND_FAIL = 10105;
    /**
     * 第三方登录绑定失败
     */
    public static final int CODE_THIRD_BIND_FAIL = 10106;

    /**
     * 前台验证用户
     */
    public static final int CODE_USER_VERIFY_LOGOUT = 10401;
    /**
     * Has no description of its own; by its value it belongs to the 104xx user-verification block
     * and is the lowest of the three codes there.
     */
    public static final int CODE_USER_VERIFY_TIPS = 10400;
    /**
     * The highest of the three 104xx user-verification codes, one above CODE_USER_VERIFY_LOGOUT.
     */
    public static final int CODE_USER_VERIFY_OPEN_URL = 10402;

    /**
     * 切换账号失败
     */
    public static final int CODE_SWITCH_ACCOUNT_FAIL = 10104;
    /**
     * 游客登录失败
     */
    public static final int CODE_LOGIN_GUEST_FAIL = 10107;
    /**
     * 还没有验证过，不能升级
     */
    public static final int CODE_LOGIN_VERIFY_FAIL = 10108;
    /**
     * 已经绑定账号过，不能升级
     */
    public static final int CODE_UPGRADE_BIND_ALREADY = 10109;
    /**
     * 不是游客 不能升级
     */
    public static final int CODE_UPGRADE_NO_GUEST = 10110;

    /**
     * 账号已经注销状态
     */
    public static final int CODE_ACCOUNT_DELETE_STATE = 200001;
    /**
     * 账号不存在
     */
    public static final int CODE_ACCOUNT_NOT_FOUNT = 110003;
    /**
     * 账号风险类型为中风险
     */
    public static final int CODE_ACCOUNT_RISK_MIDDLE = 110008;
    /**
     * 账号风险类型为高风险
     */
    public static final int CODE_ACCOUNT_RISK_HIGH = 110009;
    /**
     * 注册/登录的设备不在测试设备白名单
     */
    public static final int CODE_ACCOUNT_E_NOT_IN_WHITE_LIST = 110010;
    /**
     * 需要输入 registerCode
     */
    public static final int CODE_ACCOUNT_ENTER_REGISTER_CODE = 110011;
    /**
     * registerCode 无效
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_INVALID = 110012;
    /**
     * registerCode 不可用
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_NOT_AVAILABLE = 110013;
    /**
     * registerCode 已过期
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_EXPIRED = 110014;
    /**
     * registerCode 已被使用
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_USED = 110015;
    /**
     * 账号在用户中心的行为有异常
     */
    public static final int CODE_ACCOUNT_E_ABNORMAL_BEHAVER = 110016;
    /**
     * 封号用户 禁止登录
     */
    public static final int CODE_ACCOUNT_BLOCK = 110018;
}
