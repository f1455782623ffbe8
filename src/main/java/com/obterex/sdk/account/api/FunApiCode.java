/*
 * Shared constants for the account SDK: preference key names, login type values, client-side
 * result codes grouped by area, the HTTP statuses whose bodies FPXAPI reads, and server error
 * codes. FAIL, FPX_CODE_SUCCESS and LOGIN_FAIL_NOT_SUPPORT are declared without final, unlike the
 * other values, so they can be reassigned at run time.
 */
package com.obterex.sdk.account.api;

public class FunApiCode {

    public static final String SP_LOGIN_TYPE_LAST = "SP_LOGIN_TYPE_LAST";

    public static int FAIL = -1;
    public static final int OK = 0;
    public static final int LOGIN_TYPE_GUEST = 1;
    public static final int LOGIN_TYPE_OBTEREX = 2;

    public static final String SP_IS_FIRST = "SP_IS_FIRST";

    //用户取消登陆
    public static final int CODE_FP_LOG_CANCEL = -1888;
    public static final int CODE_FP_LOGOUT = -1999;

    /**
     * 基本错误码
     */
    //平台相关
    public static final int CODE_PLATFORM = 10000;
    /**
     * FPXAPI compares server codes against this value of 1 to treat a login or bind as successful
     * and to store the returned session key.
     */
    public static int FPX_CODE_SUCCESS = 1;
    public static int LOGIN_FAIL_NOT_SUPPORT = -12345;

    /**
     * 登录
     */
    public static final int CODE_LOGIN_FAIL = 10100;
    public static final int CODE_LOGIN_EXCEPTION = 10101;
    public static final int CODE_LOGIN_GUEST_FAIL = 10107;
    public static final int CODE_LOGIN_VERIFY_FAIL = 10108;
    public static final int CODE_HELP_CENTER = 10700;

    /**
     * 登出
     */
    public static final int CODE_LOGOUT_FAIL = 10102;
    public static final int CODE_LOGOUT_EXCEPTION = 10103;

    /**
     * 切换账号
     */
    public static final int CODE_SWITCH_ACCOUNT_FAIL = 10104;

    /**
     * 绑定解绑
     */
    public static final int CODE_THIRD_UN_BIND_FAIL = 10105;
    public static final int CODE_THIRD_BIND_FAIL = 10106;

    /**
     * 升级
     */
    public static final int CODE_UPGRADE_BIND_ALREADY = 10109;
    public static final int CODE_UPGRADE_NO_GUEST = 10110;

    /**
     * 初始化
     */
    public static final int CODE_INIT_FAIL = 10200;
    public static final int CODE_INIT_EXCEPTION = 10201;


    /**
     *  支付流程
     */
    public static final int CODE_PAY_FAIL = 10300;
    public static final int CODE_PAY_FAIL_PRODUCT_ERROR = 10301;
    public static final int CODE_PAY_FAIL_PRODUCT_NO_CONFIG = 10302;
    public static final int CODE_PAY_FAIL_VERIFY = 4007;

    /**
     *
     * verify
     *
     */
    public static final int CODE_USER_VERIFY_TIPS = 10400;
    public static final int CODE_USER_VERIFY_LOGOUT = 10401;
    public static final int CODE_USER_VERIFY_OPEN_URL = 10402;

    /**
     * -通信错误-
     */
    public static final int HTTP_400 = 400;
    public static final int HTTP_403 = 403;
    public static final int HTTP_500 = 500;
    /**
     * This is the code FPXAPI.handleFailureResponse returns for any failure it cannot read as a
     * JSON error body, paired with the localized network error text.
     */
    public static final int E_HTTP_ERROR = 101000;


    /**
     * 下面是服务端错误码
     */

    //标准错误
    public static final int CODE_ACCOUNT_NOT_FOUNT = 110003;

    //邀请码
    public static final int CODE_ACCOUNT_ENTER_REGISTER_CODE = 110011; //需要输入邀请码
    /**
     * The register-code errors from 110012 to 110015 follow the 110011 request. FPXAPI routes only
     * 110011 to the activation view, so these reach the caller or the FPX delegate like any other
     * code.
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_INVALID = 110012; //无效的注册码
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_NOT_AVAILABLE = 110013; //注册码不可用
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_EXPIRED = 110014; //注册码已过期
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_USED = 110015; //注册码已被使用

    //风控
    public static final int CODE_ACCOUNT_RISK_MIDDLE = 110008;
    public static final int CODE_ACCOUNT_RISK_HIGH = 110009;

    //账号注销
    public static final int CODE_ACCOUNT_DELETE_STATE = 200001; //账号已注销

    //角色额外错误
    public static final int CODE_ACCOUNT_E_NOT_IN_WHITE_LIST = 110010; //不在白名单中
    public static final int CODE_ACCOUNT_E_ABNORMAL_BEHAVER = 110016; // 账号异常，该账号存在异常行为

    public static final int CODE_ACCOUNT_BLOCK = 110018; //账号存在违规已被屏蔽
}
