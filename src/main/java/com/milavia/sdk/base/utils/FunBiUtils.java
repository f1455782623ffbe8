/*
 * Builds analytics event payloads for the account, login, bind and role-switch screens, plus
 * domain-failure and IP-lookup events, and hands them to the BIInterface that FunSdk exposes. Each
 * reporting method fetches that interface on every call and drops the event when it is null.
 * Otherwise it builds a JSONObject seeded by getBaseDetail, adds its own keys, and sends the JSON
 * string under one of three channel names. The obtain* methods only build strings and can also be
 * called on their own. showBind stores the screen's fpUid, account and role name in the static
 * mBindViewInfo, which clickBindCancel later reads through obtainClickBind, so showBind must run
 * first.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;

import org.json.JSONObject;

/**
 * bi 工具类
 */
public class FunBiUtils {
    public static final String TAG = "FunBiUtils";

    /**
     * Channel names passed as the first argument of onBiCallback. ACCOUNT_CMS carries every
     * user-center event, while DOMAIN_FAIL and OBTAIN_IP are sent only by hostRequest and
     * getIPStatus.
     */
    public static final String ACCOUNT_CMS = "fp_user_center";
    public static final String DOMAIN_FAIL = "domain_fail";
    public static final String OBTAIN_IP = "obtain_ip";

    /**
     * Page types are only compared against PAGE_TYPE_BIND_ROLE, by showLogin and clickLogin. Any
     * other value, including PAGE_TYPE_VERIFY, is reported as the switch source.
     */
    public static final int PAGE_TYPE_SWITCH = 1;
    public static final int PAGE_TYPE_BIND_ROLE = 2;
    public static final int PAGE_TYPE_VERIFY = 3;

    /**
     * showLogin and clickLogin choose between FROM_BIND and FROM_SWITCH from the page type.
     * showSwitchAccountView and userCenterLoadComplete take their from value directly from the
     * caller.
     */
    public static final String FROM_SWITCH = "change_fp";
    public static final String FROM_BIND = "bind";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";
    public static final String FROM_USER_CENTER = "open_user_center";

    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_SESSION = "session";

    /**
     * The class itself writes RESULT_CANCEL for both cancel events and RESULT_FAIL for a failed
     * role switch. Callers pass their own result strings to clickLogin and bindResult.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_CANCEL = "cancel";

    /**
     * Holds the most recent bind-screen info and is shared by all callers. Each showBind call
     * replaces it, and obtainClickBind reads whichever value was stored last. It stays null until
     * the first showBind.
     */
    private static BindViewInfo mBindViewInfo;

    /**
     * Snapshot of the bind screen's arguments. showBind passes its accountId into the mLoginType
     * slot, and obtainClickBind writes that slot out under login_account.
     */
    public static class BindViewInfo {
        public String mFpUid;
        public String mLoginType;
        public String mRoleName;

        BindViewInfo(String fpUid, String loginType, String roleName) {
            mRoleName = roleName;
            mFpUid = fpUid;
            mLoginType = loginType;
        }
    }

    /****************************************ACCOUNT_CMS*******************************************************/

     // 点击包括别的游戏登录
     public static void showLogin(String type, int pageType) {
         // The interface is looked up on every call instead of being cached, so events start
         // flowing as soon as FunSdk returns one. While it is null the event is discarded without
         // building any JSON.
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // Only PAGE_TYPE_BIND_ROLE (2) maps to "bind". For example, pageType 1 or 3 both
             // yield "change_fp".
             biInterface.onBiCallback(ACCOUNT_CMS, obtainShowLogin(type, pageType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH));
         }
     }

     // 选择登录方式
     public static void selectLoginWay(String loginType) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             JSONObject detail = FunBiUtils.getBaseDetail();
             // The type key names the event for the receiver, and every ACCOUNT_CMS payload built
             // in this class sets one.
             FunJson.put(detail, "type", "select_login_way");
             FunJson.put(detail, "login_type", loginType);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     // 验证码
     public static void getVerificationCodeClick(String num, String fpUid) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // A null or empty fpUid is reported as "0". For example, fpUid "" produces
             // "fp_uid":"0". Every fpUid-taking method through userCenterLoadComplete repeats this
             // substitution. The methods that delegate to obtain* builders, such as clickLogin,
             // pass fpUid through unchanged.
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "get_verification_code_click");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "number", num);

             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     public static void getVerificationCodeResult(String num, String fpUid, boolean isSuccess) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "get_verification_code");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "number", num);
             // The success flag is sent as the string "1" or "0".
             FunJson.put(detail, "is_succeed", isSuccess?"1":"0");
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     public static void verificationCodeResult(boolean isSuccess, String fpUid) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "verification_code_check");
             FunJson.put(detail, "fp_uid", fpUid);
             // Here is_succeed holds the boolean itself, not the "1"/"0" string used by
             // getVerificationCodeResult.
             FunJson.put(detail, "is_succeed", isSuccess);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }
     // 切换
     public static void showChangeAccountView(String number, String fpUid) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "remind_fpuid_bound_page_loading");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "number", number);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     public static void showChangeAccountViewClick(String number, String fpUid, String iconId) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "remind_fpuid_bound_page_click_icon");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "number", number);
             FunJson.put(detail, "icon_id", iconId);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     public static void showSwitchAccountView(String fpUid, String from) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "switch_fpuid_page_loading");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "from", from);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     public static void showSwitchAccountViewClick(String fpUid, String iconId) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "switch_account_page_click_icon");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "icon_id", iconId);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }

     /**
      * result and reason are sent exactly as passed, so the receiver sees whatever strings the
      * caller chose, for example RESULT_SUCCESS or RESULT_FAIL.
      */
     public static void bindResult(String fpUid, String name, String uid, String result, String reason) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "bind_result");
             FunJson.put(detail, "fp_uid", fpUid);
             FunJson.put(detail, "name", name);
             FunJson.put(detail, "uid", uid);
             FunJson.put(detail, "result", result);
             FunJson.put(detail, "reason", reason);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }
     public static void userCenterLoadComplete(String fpUid, String is_succeed, String from) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             if (null == fpUid || fpUid.equals("")) {
                 fpUid = "0";
             }
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "type", "user_center_loading");
             FunJson.put(detail, "fp_uid", fpUid);
             // is_succeed is a caller-supplied string here and is passed through without
             // conversion.
             FunJson.put(detail, "is_succeed", is_succeed);
             FunJson.put(detail, "from", from);
             biInterface.onBiCallback(ACCOUNT_CMS, detail.toString());
         }
     }
    /**************************************** DOMAIN_FAIL *******************************************************/
     public static void hostRequest(String realm_name, int realm_code) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             JSONObject detail = FunBiUtils.getBaseDetail();
             FunJson.put(detail, "realm_name", realm_name);
             FunJson.put(detail, "realm_code", realm_code);
             biInterface.onBiCallback(DOMAIN_FAIL, detail.toString());
         }
     }
    /**************************************** OBTAIN_IP *******************************************************/
     public static void getIPStatus(boolean success, String reason) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             JSONObject detail = FunBiUtils.getBaseDetail();
             // Under the reslut key, success is encoded as 0 and failure as 1. This is the
             // opposite of getVerificationCodeResult, where "1" means success.
             FunJson.put(detail, "reslut", success?0:1);
             FunJson.put(detail, "reason", reason);
             biInterface.onBiCallback(OBTAIN_IP, detail.toString());
         }
     }
     /**************************************** ACCOUNT_CMS *******************************************************/

     // 登录流程
     public static void clickLogin(String fpUid, String type, int fromType, String result, String reason) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // fromType follows the same rule as showLogin: only 2 becomes "bind". result and
             // reason pass straight through to obtainClickLogin.
             biInterface.onBiCallback(ACCOUNT_CMS, obtainClickLogin(fpUid, type, fromType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH, result, reason));
         }
     }

     // 绑定角色
     public static void showBind(String fpUid, String accountId, String roleName) {
         // The snapshot is stored before the interface check, so a later clickBindCancel can still
         // report this screen's details even when this opening event itself was dropped.
         mBindViewInfo = new BindViewInfo(fpUid, accountId, roleName);
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             biInterface.onBiCallback(ACCOUNT_CMS, obtainShowBind(fpUid, accountId, roleName));
         }
     }

     public static void clickBindCancel() {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // Reuses the fpUid, account and role name saved by the latest showBind. mBindViewInfo
             // is null until showBind has run, so showBind must come first.
             biInterface.onBiCallback(ACCOUNT_CMS, obtainClickBind(RESULT_CANCEL));
         }
     }

     // 点击账号管理
     public static void clickUserCenter(String icon, String fpUid) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // fpUid goes through unchanged, without the "0" default that the inline builders
             // above apply.
             biInterface.onBiCallback(ACCOUNT_CMS, obtainUserCenter(icon, fpUid));
         }
     }

     // 切换角色

     public static void clickSwitchRoleCancel() {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // Reports a cancelled switch with only the result key and no user ids.
             biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(RESULT_CANCEL));
         }
     }

     public static void clickSwitchRoleManager(String click_icon, String fpUid) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             biInterface.onBiCallback(ACCOUNT_CMS, obtainClickSwitchRole(fpUid, click_icon));
         }
     }

     public static void clickSwitchRoleFail(String preUid, String newUid, String newName, String game, String serverId) {
         BIInterface biInterface = FunSdk.getBiInterface();
         if (null != biInterface) {
             // preUid is sent as fp_uid, and the five-argument obtainSwitchRole always marks the
             // result as RESULT_FAIL.
             biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(preUid, newUid, newName, game, serverId));
         }
     }

     /****************************************obtain ACCOUNT_CMS*******************************************************/

     /**
      * 1. 进入 Fun账号管理的游戏入口
      *
      * @param icon
      * @param fpUid fpUid, 无 fpUid 则默认传0
      * @return string
      */
     public static String obtainUserCenter(String icon, String fpUid) {
         // Both action and type are set to click_game_icon.
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "click_game_icon");
         FunJson.put(detail, "type", "click_game_icon");
         FunJson.put(detail, "fp_uid", fpUid);
         FunJson.put(detail, "icon_id", icon);
         return detail.toString();
     }

     /*************************切换用户*************************/
     /**
      * 2. 登录流程
      *
      * @param fpUid
      * @param account
      * @return
      */
     public static String obtainClickLogin(String fpUid, String account, String from, String result, String reason) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "fp_uid", fpUid);
         // action and type carry the same value here and in every other obtain* builder, so a
         // receiver keyed on either field sees the event.
         FunJson.put(detail, "action", "login_in");
         FunJson.put(detail, "type", "login_in");
         FunJson.put(detail, "login_account", account);
         FunJson.put(detail, "from", from);
         FunJson.put(detail, "result", result);
         FunJson.put(detail, "reason", reason);
         return detail.toString();
     }

     /**
      * 3. 启动登录界面
      *
      * @param account
      * @return
      */
     public static String obtainShowLogin(String account, String from) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "start_login_in");
         FunJson.put(detail, "type", "start_login_in");
         FunJson.put(detail, "login_account", account);
         FunJson.put(detail, "from", from);
         return detail.toString();
     }

     /*************************绑定角色*************************/


     /**
      * 4. 启动绑定界面
      *
      * @param fpUid
      * @param account
      * @return

      */
     public static String obtainShowBind(String fpUid, String account, String roleName) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "start_bind");
         FunJson.put(detail, "type", "start_bind");
         FunJson.put(detail, "fp_uid", fpUid);
         FunJson.put(detail, "login_account", account);
         FunJson.put(detail, "name", roleName);
         return detail.toString();
     }

     /**
      * 4. 绑定界面操作结果
      *
      * @param result
      * @return
      */
     public static String obtainClickBind(String result) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "start_bind");
         FunJson.put(detail, "type", "start_bind");
         // These fields come from the static snapshot, not from parameters, so the output is tied
         // to whichever showBind ran last. The extra result key separates this outcome from the
         // start_bind opening event that obtainShowBind builds.
         FunJson.put(detail, "fp_uid", mBindViewInfo.mFpUid);
         FunJson.put(detail, "login_account", mBindViewInfo.mLoginType);
         FunJson.put(detail, "name", mBindViewInfo.mRoleName);
         FunJson.put(detail, "result", result);
         return detail.toString();
     }

     /**
      * This overload is used for the cancel case. The five-argument overload below shares the
      * change_uid type, but fixes the result to RESULT_FAIL and adds the target role's uid, name,
      * game and world id.
      */
     public static String obtainSwitchRole(String result) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "change_uid");
         FunJson.put(detail, "type", "change_uid");
         FunJson.put(detail, "result", result);
         return detail.toString();
     }

     public static String obtainClickSwitchRole(String fpUid, String iconID) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "click_change_role");
         FunJson.put(detail, "type", "click_change_role");
         FunJson.put(detail, "fp_uid", fpUid);
         FunJson.put(detail, "icon_id", iconID);
         return detail.toString();
     }

     public static String obtainSwitchRole(String fpUid, String newUid, String newName, String game, String serverId) {
         JSONObject detail = FunBiUtils.getBaseDetail();
         FunJson.put(detail, "action", "change_uid");
         FunJson.put(detail, "type", "change_uid");
         FunJson.put(detail, "fp_uid", fpUid);
         FunJson.put(detail, "new_uid", newUid);
         FunJson.put(detail, "new_name", newName);
         FunJson.put(detail, "new_game", game);
         FunJson.put(detail, "new_world_id", serverId);
         FunJson.put(detail, "result", RESULT_FAIL);
         return detail.toString();
     }

    public static JSONObject getBaseDetail() {
        // A new object is returned on every call, so keys added for one event never show up in
        // another. Every payload therefore starts with only datafrom and sys_version.
        JSONObject detail = new JSONObject();
        FunJson.put(detail, "datafrom", "sdk");
        FunJson.put(detail, "sys_version", "v1.0.1");
        return detail;
    }
}
