/*
 * Builds account-flow analytics events as JSON strings and hands each one to the BI interface
 * returned by FunSdk, always under the ACCOUNT_CMS key. Every event starts from a fresh object
 * made by getBaseDetail. A "type" and event-specific fields are added through FunJson.put, and the
 * object is serialized with toString before delivery. When FunSdk returns no BI interface, the
 * event methods build nothing and return silently. The obtain* methods only build and return a
 * payload string, and clickLogin, clickUserCenter and clickFPXLogin send what they return.
 */
package com.obterex.sdk.account.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * Every method is static, so callers invoke them on the class itself and no event method reads or
 * writes a shared field.
 */
public class BIUtils {
    public static final String TAG = "FunBiUtils";
    private static BindViewInfo mBindViewInfo;

    /**
     * Category key passed as the first argument of every onBiCallback call in this class, so the
     * receiver gets all account events under this one key.
     */
    public static final String ACCOUNT_CMS = "fp_user_center";
    /**
     * String values for login methods; selectLoginWay copies whatever it is given into login_type
     * without checking it against these.
     */
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_GUEST = "guest";//游客
    public static final String LOGIN_SESSION = "session";//快速登录

    /**
     * Values for the "from" field. clickLogin chooses between FROM_BIND and FROM_SWITCH from the
     * page type, and the fallback branch of loginPageLoading writes the same text as
     * FROM_USER_CENTER as a literal.
     */
    public static final String FROM_USER_CENTER = "open_user_center";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";
    public static final String FROM_BIND = "bind";
    public static final String FROM_SWITCH = "change_fp";
    /**
     * Result strings. clickLogin and obtainClickLogin take the result as a String and copy it as
     * given, while most other events encode a boolean as 1 or 0.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_CANCEL = "cancel";

    /**
     * Page-type codes read by clickLogin and loginPageLoading. loginPageLoading also recognizes 4
     * for the login page, which has no constant here, and treats any other number as the
     * user-center page.
     */
    public static final int PAGE_TYPE_SWITCH = 1;
    public static final int PAGE_TYPE_BIND_ROLE = 2;
    public static final int PAGE_TYPE_VERIFY = 3;


    /**
     * Holder of a user id, login type and role name, with public mutable fields.
     */
    public static class BindViewInfo{
        public String mRoleName;
        public String mFpUid;
        public String mLoginType;

        /**
         * Package-private, so instances can only be created from code in
         * com.obterex.sdk.account.bi.
         */
        BindViewInfo(String fpUid, String loginType, String roleName){
            mRoleName = roleName;
            mFpUid = fpUid;
            mLoginType = loginType;
        }
    }

    /**
     * 登录选择页面点击
     * @param loginType 登录方式
     */
    public static void selectLoginWay(String loginType) {
        // Fetched anew on each call instead of kept in a field. When it is null, the whole event
        // is skipped, including building the JSON.
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            // The login type is written unchanged, without the mapping to "fp" that obtainFPXLogin
            // applies.
            FunJson.put(baseDetail, "type", "select_login_way");
            FunJson.put(baseDetail, "login_type", loginType);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 用户中心点击
     */
    public static void userCenterOnClick(String fpUid, String icon){
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            // A null or empty id is reported as "0", so fp_uid always has a value here; for
            // example, a signed-out caller passing "" is logged with fp_uid "0".
            if (fpUid == null || fpUid.equals("")){
                fpUid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "user_center_click");
            FunJson.put(baseDetail, "fp_uid", fpUid);
            FunJson.put(baseDetail, "icon_id", icon);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 验证邮箱/手机 结果
     * @param operateType 操作类型
     * @param result 结果(0:失败 1:成功)
     */
    public static void verificationResult(String fpUid, String operateType, boolean result) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "verification_code_check");
            FunJson.put(baseDetail, "operate_type", operateType);
            // Unlike userCenterOnClick, this passes fpUid through without the "0" substitution, so
            // null or empty ids reach the payload as given.
            FunJson.put(baseDetail, "fp_uid", fpUid);
            // The boolean is sent as a number: true becomes 1 and false becomes 0.
            FunJson.put(baseDetail, "result", result ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }

    }

    /**
     * 绑定邮箱/手机 结果
     * @param isChangeBind 是否是换绑
     * @param result 结果(0:失败 1:成功)
     */
    public static void bindResult(String fpUid,boolean isChangeBind, String bindType, boolean result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpUid == null || fpUid.equals("")){
                fpUid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "bind_result");
            FunJson.put(baseDetail, "fp_uid", fpUid);
            // Both flags are numeric; for example, a failed change of binding is sent as
            // is_change_bind 1 with result 0.
            FunJson.put(baseDetail, "is_change_bind", isChangeBind ? 1 : 0);
            FunJson.put(baseDetail, "bind_type", bindType);
            FunJson.put(baseDetail, "result", result ? 1 : 0);
            FunJson.put(baseDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 登录结果
     * @param loginAccount 用户fpuid
     * @param strLoginAccount 绑定账号/登录账号
     * @param inType  页面类型: PAGE_TYPE_BIND_ROLE 时 from 为 bind, 否则为 change_fp
     * @param result 结果
     */
    public static void clickLogin(String loginAccount, String strLoginAccount, int inType, String result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            // Only PAGE_TYPE_BIND_ROLE maps to "bind". Every other value, such as PAGE_TYPE_VERIFY
            // (3) or an unknown 7, is reported as "change_fp".
            String fromLoginType = inType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH;
            // Argument order matters: loginAccount becomes fp_uid and strLoginAccount becomes
            // login_account in the payload.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickLogin(loginAccount, strLoginAccount, fromLoginType,result, reason));
        }
    }

    public static void clickUserCenter(String icon, String fpUid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            // Arguments pass straight through; fpUid gets no "0" substitution here, unlike in
            // userCenterOnClick.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainUserCenter(icon, fpUid));
        }
    }

    /**
     * Returns the click_game_icon payload without sending it; the "action" and "type" keys both
     * carry the same event name.
     */
    public static String obtainUserCenter(String icon, String fpUid){
        JSONObject baseDetail = getBaseDetail();
        FunJson.put(baseDetail, "action", "click_game_icon");
        FunJson.put(baseDetail, "type", "click_game_icon");
        FunJson.put(baseDetail, "fp_uid", fpUid);
        FunJson.put(baseDetail, "icon_id", icon);
        return baseDetail.toString();
    }


    /**
     * Returns the login_in payload string without sending it. fp_uid, login_account, from, result
     * and reason are copied exactly as given, with no substitution for empty ids.
     */
    public static String obtainClickLogin(String loginAccount, String strLoginAccount, String fromLoginType, String result, String reason){
        JSONObject baseDetail = getBaseDetail();
        FunJson.put(baseDetail, "fp_uid", loginAccount);
        FunJson.put(baseDetail, "action", "login_in");
        FunJson.put(baseDetail, "type", "login_in");
        FunJson.put(baseDetail, "login_account", strLoginAccount);
        FunJson.put(baseDetail, "from", fromLoginType);
        FunJson.put(baseDetail, "result", result);
        FunJson.put(baseDetail, "reason", reason);
        return baseDetail.toString();
    }



    /**
     * Each call returns a separate JSONObject holding only datafrom and sys_version, so fields
     * added for one event never appear in another.
     */
    public static JSONObject getBaseDetail(){
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "datafrom","sdk");
        FunJson.put(jsonObject, "sys_version","v1.0.1");
        return jsonObject;
    }

    /**
     * 用户点击调用登录接口事件
     *
     * @param loginType, 登录方式
     */
    public static void clickFPXLogin(String loginType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            // Payload building is delegated to obtainFPXLogin, which maps the login type, so a
            // null loginType fails there before anything is sent.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainFPXLogin(loginType));
        }
    }

    /**
     * 用户点击登陆响应事件
     *
     * @param account_id, 帐号id
     * @param login_type, 登录方式: fp(fpid登录), google, twitter, facebook, guest(游客登录)
     * @param is_succeed, 是否成功
     * @param reason,     失败原因
     */
    public static void clickFPXLoginFinish(String account_id, String login_type, boolean is_succeed, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "FPX_login_result");
            FunJson.put(baseDetail, "account_id", account_id);
            // login_type is written as given here; only the call_login_interface event maps
            // unrecognized types to "fp".
            FunJson.put(baseDetail, "login_type", login_type);
            // Reported as is_succeed 1 or 0, not under the "result" key used by bindResult.
            FunJson.put(baseDetail, "is_succeed", is_succeed ? 1 : 0);
            FunJson.put(baseDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 用户成功绑定FPX账号事件
     *
     * @param fpuid      用户fpuid
     * @param account_id 用户绑定的FPX账号id
     */
    public static void bindFPX(String fpuid, String account_id) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "account_fpuid_bind");
            FunJson.put(baseDetail, "account_id", account_id);
            // fpuid and account_id are written as given, with no "0" substitution for empty ids.
            FunJson.put(baseDetail, "fp_uid", fpuid);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 用户登录进入用户中心事件
     *
     * @param fpuid      用户fpuid
     * @param loginType, 登录方式: fp（fpid登录）, google, twitter, facebook, guest（游客登录）
     * @param is_secess, 是否执行成功
     * @param reason     执行失败的原因
     */
    public static void loginUserCenter(String fpuid, String loginType, boolean is_secess, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            // Uses the same type name, login_in, as obtainClickLogin, but carries login_type and a
            // numeric result instead of from, login_account and a string result.
            FunJson.put(baseDetail, "type", "login_in");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "login_type", loginType);
            FunJson.put(baseDetail, "result", is_secess ? 1 : 0);
            FunJson.put(baseDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 用户中心打开动画结束后的事件
     *
     * @param fpuid 用户fpuid（未登录传空字符串）
     */
    public static void userCenterLoadComplete(String fpuid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "user_center_page_loading");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * Desc: 用户中心点击按钮事件
     *
     * @param fpuid   用户fpuid（未登录传空字符串）
     * @param iconId, 点击的按钮id: switch_account(切换账号), account_management(账号管理),
     *                sdk_identification(实名认证) feedback(问题反馈) service(客服服务) notice(公告),
     *                close(关闭), web_module_click(浮窗点击), logout(登出), user_center(用户中心)
     */
    public static void clickAccountManager(String fpuid, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            // Same rule as the other user-center events: a null or empty id is logged as "0".
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "account_manage_page_icon_click");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "icon_id", iconId);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 点击发送验证码事件
     *
     * @param fpuid        用户fpuid（未登录传空字符串）
     * @param operate_type, 点击发送验证码的位置: login（登录时点击发送验证码）,
     *                      mail_bind（邮箱绑定（未绑定状态））, mail_unbind（邮箱解绑）, phone_bind（手机绑定（未绑定
     *                      状态））, phone_unbind（手机解绑）, mail_unbind_différent（邮箱解绑（历史绑定状态））,
     *                      phone_unbind_différent（手机解绑（历史绑定状态））, mail_change_bind（邮箱换绑）,
     *                      phone_change_bind（手机换绑）
     */
    public static void getVerificationCodeClick(String fpuid, String operate_type) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "get_verification_code_click");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            // operate_type is copied as given; the allowed location codes are not checked.
            FunJson.put(baseDetail, "operate_type", operate_type);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 获得验证码结果事件
     *
     * @param fpuid            用户fpuid（未登录传空字符串）
     * @param operate_type,    操作类型：login（注销登录时点击发送验证码）,
     *                         mail_bind（邮箱绑定（未绑定状态））, mail_unbind（邮箱解绑）, phone_bind（手机绑定（未绑定状态））,
     *                         phone_unbind（手机解绑）, mail_unbind_différent（邮箱解绑（历史绑定状态））,
     *                         phone_unbind_différent（手机解绑（历史绑定状态））,
     *                         mail_change_bind（邮箱换绑）, phone_change_bind（手机换绑）
     * @param result,          是否成功: 0（失败）, 1（成功）
     * @param reason, 验证码获取失败原因
     */
    public static void getVerificationCodeResult(String fpuid, String operate_type, boolean result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "get_verification_code");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "operate_type", operate_type);
            // Numeric outcome: 1 when the code was obtained and 0 otherwise, with reason copied as
            // given.
            FunJson.put(baseDetail, "result", result ? 1 : 0);
            FunJson.put(baseDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 游客绑定第三方平台事件
     *
     * @param fpuid       用户fpuid(绑定的来源方fpuid)
     * @param account_id, 绑定的来源方FPX账号id
     * @param bind_type,  绑定的来源方第三方类型: fp, google, twitter, facebook
     * @param is_succeed, 帐号是否绑定成功
     * @param reason,     帐号绑定失败原因
     */
    public static void guestBind(String fpuid, String account_id, String bind_type, boolean is_succeed, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "tourist_bind_result");
            FunJson.put(baseDetail, "account_id", account_id);
            // fp_uid is written as given here, so null or empty ids are not replaced with "0".
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "bind_type", bind_type);
            FunJson.put(baseDetail, "result", is_succeed ? 1 : 0);
            FunJson.put(baseDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 打开登陆页事件
     *
     * @param fpuid 用户fpuid
     * @param page  页面类型
     */
    public static void loginPageLoading(String fpuid, int page) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "login_page_loading");
            // fp_uid is written as given, including null or empty values.
            FunJson.put(baseDetail, "fp_uid", fpuid);
            // The empty default is always replaced, because the final else covers every page value
            // not matched above.
            String fromLoginType = "";
            // Mapping example: 1 gives switch_account_page, 2 gives bind_role, 3 gives
            // login_verify and 4 gives login, while 0, 5 or any other number falls through to
            // open_user_center.
            if (page == PAGE_TYPE_SWITCH) {
                //切换账号页面
                fromLoginType = "switch_account_page";
            } else if (page == PAGE_TYPE_BIND_ROLE) {
                //绑定角色页面
                fromLoginType = "bind_role";
            } else if (page == PAGE_TYPE_VERIFY) {
                //登录验证页面
                fromLoginType = "login_verify";
            } else if (page == 4) {
                //登录页面
                fromLoginType = "login";
            } else {
                fromLoginType = "open_user_center";
            }
            FunJson.put(baseDetail, "from", fromLoginType);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 注销账号
     */
    public static void deleteAccount(String fpuid, String account_id, boolean is_secess) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "cancel_account");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "account_id", account_id);
            // Outcome sent as result 1 or 0; this event carries no reason field.
            FunJson.put(baseDetail, "result", is_secess ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 游客账号绑定三方账号事件
     *
     * @param fpuid        用户fpuid（未登录传空字符串）
     * @param third_code, 绑定的第三方登陆方式: google, facebook, twitter
     * @param is_secess,   账号是否绑定成功
     */
    public static void thirdBindResult(String fpuid, String third_code, boolean is_secess) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "third_app_bind");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "third_code", third_code);
            // Reported under is_succeed, not under result as in bindResult and guestBind.
            FunJson.put(baseDetail, "is_succeed", is_secess ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 用户取消绑定第三方平台事件
     *
     * @param fpuid       用户fpuid（未登录传空字符串）
     * @param third_code, ：用户绑定的第三方平台类型（如google，facebook，twitter）:
     */
    public static void thirdCancelResult(String fpuid, String third_code) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            if (fpuid == null || fpuid.equals("")){
                fpuid = "0";
            }
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "cancel_third_bind");
            FunJson.put(baseDetail, "fp_uid", fpuid);
            FunJson.put(baseDetail, "third_code", third_code);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 快速登录加载页面事件
     *
     * @param result, 1|0 成功|失败
     */
    public static void richAuthShowPage(boolean result) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "quick_login_page_loading");
            FunJson.put(baseDetail, "datafrom", "sdk");
            // is_succeed is numeric: 1 when the page loaded and 0 on failure.
            FunJson.put(baseDetail, "is_succeed", result ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 快速登录页点击事件
     *
     * @param iconId, 所接入平台id
     */
    public static void richAuthOnClick(String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "quick_login_page_icon_click");
            FunJson.put(baseDetail, "datafrom", "sdk");
            // iconId is copied as given, and no fp_uid is attached to this event.
            FunJson.put(baseDetail, "icon_id", iconId);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     * 快速登录完成事件
     *
     * @param result, 1|0 成功|失败
     * @param reason, 失败原因
     */
    public static void richAuthFinish(boolean result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null){
            JSONObject baseDetail = getBaseDetail();
            FunJson.put(baseDetail, "type", "quick_login_token_check");
            FunJson.put(baseDetail, "datafrom", "sdk");
            // A null or empty reason becomes the literal "unknow". Any other reason is first run
            // through FunHttpHelper.decode, so the logged text is that method's output rather than
            // the raw argument.
            FunJson.put(baseDetail, "reason", TextUtils.isEmpty(reason) ? "unknow" : FunHttpHelper.decode(reason));
            FunJson.put(baseDetail, "is_succeed", result ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, baseDetail.toString());
        }
    }

    /**
     *  用户点击调用登录接口事件
     *
     * @param loginType, 登录方式
     */
    public static String obtainFPXLogin(String loginType){
        JSONObject baseDetail = getBaseDetail();
        // Defaults to "fp". Matching is case-sensitive, so any value not listed below, such as
        // "apple" or "Google", is reported as "fp".
        String login_type = "fp";
        // A switch on a String calls hashCode on it, so a null loginType throws
        // NullPointerException here, and nothing in this method catches it.
        switch (loginType) {
            case "facebook":
                login_type = "facebook";
                break;
            case "twitter":
                login_type = "twitter";
                break;
            case "google":
                login_type = "google";
                break;
            case "guest":
                login_type = "guest";
                break;
        }
        // type is set after the mapping, so the returned string always holds call_login_interface
        // together with the mapped login_type.
        FunJson.put(baseDetail, "type", "call_login_interface");
        FunJson.put(baseDetail, "login_type", login_type);
        return baseDetail.toString();
    }


}
