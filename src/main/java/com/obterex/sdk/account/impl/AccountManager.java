/*
 * Holds the signed-in user in memory and keeps login state in shared preferences: one "current
 * login" JSON record, a history array capped at ten entries, a login count per uid, and a guest
 * flag. login() picks one of three paths. It does a guest login through FPXAPI, replays the stored
 * session through FPAccountAPI, or falls back to the login UI. Guest and session logins go through
 * loginSuccess, while binds and unbinds go through their own handlers. These set fpUser and
 * rewrite the stored records, and results reach the host through CallbackManager, UIManager and
 * EventHandler. Most methods reach state through getInstance(), so they work on the shared lazily
 * created instance.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTools;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handle Account actions, including login, logout, history account.
 */
public class AccountManager {

    /**
     * Reset to an empty string by logout.
     */
    public String mActivationCode = "";
    /**
     * Created on the first getInstance() call; the many getInstance() calls below all resolve to
     * this object.
     */
    private static AccountManager instance;
    /**
     * In-memory user; non-null is what isLogin reports as logged in. loginSuccess,
     * bindActionSuccess and unBindActionSuccess set it, and logout clears it. It is not persisted,
     * so after a restart it stays null until a login path runs.
     */
    private FPUser fpUser;

    /**
     * Key under which saveGuestAccount stores and getGuestAccount reads the serialized guest
     * FPUser.
     */
    private final String GUEST_TAG = "guest_save_tag";
    /**
     * Boolean preference: true after a guest login, false after a session, account or bind login.
     */
    private final String GUEST_STATUS_TAG = "guest_status_tag";

    /**
     * These hold 1, 2 and 3, the same values deleteHistoryAccount branches on: 1 by uid, 2 all
     * guests, 3 one guest by session.
     */
    private final int KEY_NORMAL = 1;
    private final int KEY_GUEST = 2;
    private final int KEY_GUEST_FORMAL = 3;

    public AccountManager() {
    }

    /**
     * Lazy creation without locking; every call after the first returns the same object.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Reflects only memory: a session stored by an earlier run counts only after login restores
     * fpUser.
     */
    public Boolean isLogin() {
        return this.fpUser != null;
    }

    /**
     * Both preference reads default to -1 when unset. On a fresh install with quick login open,
     * isFirst is -1, so the guest path runs. If the last login type is guest, the guest path runs
     * on every launch. Otherwise fpLogin replays the session or shows the UI. bindActionSuccess
     * rewrites the last type, and logout removes it.
     */
    public void login(FPInfo fpInfo) {
        int loginType = FunSPref.getInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, -1);
        int isFirst = FunSPref.getInt(FunSdk.getAppContext(), "SP_IS_FIRST", -1);
        if (loginType == FunApiCode.LOGIN_TYPE_GUEST || (isFirst == -1 && fpInfo.isOpenQuickLogin)) {
            FunLog.i("[CnAccountInternal|getCurrentLogin] history:guestLogin]");

            // Marks the first launch as used before the request is sent, so a failed guest login
            // does not send the next launch down the quick-login path.
            FunSPref.putInt(FunSdk.getAppContext(), "SP_IS_FIRST", 1);
            guestLogin(guestLoginCallBack);
        } else {
            fpLogin();
        }
    }

    /**
     * getCurrentLogin returns null when the stored record is empty, as it is after logout or
     * clearCurrentLogin, and that leads to the login UI.
     */
    public void fpLogin() {
        LoginHistory loginHistory = getInstance().getCurrentLogin();
        if (loginHistory == null) {
            loginUi();
        } else {
            FunLog.i("[CnAccountInternal|getCurrentLogin] history:sessionLogin]");
            sessionLogin(loginHistory);
        }
    }

    public void sessionLogin(LoginHistory loginHistory) {
        FPAccountAPI.sessionLogin(false, loginHistory.type, loginHistory.session, loginResult -> {
            if (loginResult.code == 0) {
                getInstance().loginSuccess(null, loginResult.data);
                getInstance().setGuestStatus(false);
                CallbackManager.getInstance().callLoginSuccess(loginResult.data);
            } else {
                loginUi();
            }
        });
    }

    /**
     * The history count is taken after getLoginHistory filtering, so entries without a name, or
     * non-guest entries without a session, do not lead to the history view.
     */
    public void loginUi() {
        if (getInstance().getLoginHistory().size() > 0) {
            UIManager.getInstance().showHistoryLoginView();
        } else {
            UIManager.getInstance().showLoginView();
        }
    }

    /**
     * Default callback used by login(). Its closeView does nothing, so HTTP errors and cancel send
     * no result to the host through this callback.
     */
    public FPEventCallBack<FPXUserData> guestLoginCallBack = new FPEventCallBack<FPXUserData>() {

        @Override
        public void onSuccess(int code, FPResult<FPXUserData> result) {
            CallbackManager.getInstance().callGuestLoginSuccess(result.data);
        }

        @Override
        public void onFail(int code) {
            CallbackManager.getInstance().callGuestLoginFail(code);
        }

        @Override
        public void closeView() {

        }
    };

    /**
     * Result handling: a null result or FAIL reports FAIL and traces code -1. Success builds a
     * guest FPUser and stores it. HTTP 400, 403, 500 or transport errors close the view and show
     * the guest error screen without calling onFail. A blocked account shows the block screen and
     * then calls onFail. -9999 only closes the view and records no trace. Any other code traces
     * and calls onFail.
     */
    public void guestLogin(FPEventCallBack<FPXUserData> callBack) {
        FPXAPI.guestLogin((result) -> {
            if (result == null || result.code == FunApiCode.FAIL) {
                callBack.onFail(FunApiCode.FAIL);
                FPTraceRisk.getInstance().loginPassportGuest("fail", -1, "error");
                return;
            }

            if (result.code == FunApiCode.FPX_CODE_SUCCESS) {

                FPUser fpuser = new FPUser();
                fpuser.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                fpuser.fpxUserData = result.data;
                FunLog.e("guestLogin", result.data.toString());
                fpuser.accountDisplayName = FunResUtil.getString("fp_account_uc__guest");

                // Runs before the delegate and the callback, so anything they read through
                // getFpUser or the history already shows the guest. With no role, loginSuccess
                // takes the guest branch here.
                getInstance().loginSuccess(null, fpuser);
                if (CallbackManager.getInstance().getFpxDelegate() != null) {
                    CallbackManager.getInstance().getFpxDelegate().upUserData(result.data);
                }
                callBack.onSuccess(result.code, result);
                FPTraceRisk.getInstance().loginPassportGuest("success", result.code, result.msg);
            } else if (result.code == FunApiCode.E_HTTP_ERROR ||
                    result.code == FunApiCode.HTTP_400 ||
                    result.code == FunApiCode.HTTP_403 ||
                    result.code == FunApiCode.HTTP_500) {
                callBack.closeView();
                UIManager.getInstance().showGuestLoginErrorView();
                FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
            } else if (result.code == FunApiCode.CODE_ACCOUNT_BLOCK) {
                UIManager.getInstance().showAccountBlockView(result.msg);
                callBack.onFail(result.code);
                FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
            } else if (result.code == -9999) {
                //cancel
                callBack.closeView();
            } else {
                FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
                callBack.onFail(result.code);
            }
        });
    }

    /**
     * On success the FPResult goes straight to the callback, and the user is not stored here. Code
     * 110011 shows the captcha and then repeats the call with the same arguments. The callback
     * fires only once the server returns 0 or some other failure code. Failures show the server
     * message as a toast.
     */
    public void thirdLogin(ConstantInternal.LoginType type, SocialInfo socialInfo, FPEventCallBack<FPUser> callBack) {
        FPAccountAPI.socialLogin(type, socialInfo, loginResult -> {
            if (loginResult.code == 0) {
                FPTraceRisk.getInstance().thirdLoginAuth("success", type.title, 0, "");
                callBack.onSuccess(loginResult.code, loginResult);
            } else if (loginResult.code == 110011) {
                //show the sm captcha, then retry thirdLogin()
                SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> {
                    thirdLogin(type, socialInfo, callBack);
                });
            } else {
                FPTraceRisk.getInstance().thirdLoginAuth("fail", type.title, loginResult.code, loginResult.msg);
                FPToast.show(loginResult.msg, false);
                callBack.onFail(loginResult.code);
            }
        });
    }


    /**
     * Clears the user, the activation code, the last login type and the current record. History,
     * login counts, the guest flag and the stored guest object are kept. A later login() therefore
     * ends in loginUi, which shows the history view if any entries pass the filter.
     */
    public void logout() {
        this.fpUser = null;
        this.mActivationCode = "";
        FunSPref.remove(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST);
        getInstance().clearCurrentLogin();
    }

    /**
     * The guest branch sets the guest flag and copies accountId into sessionKey when FPX data
     * exists. It neither writes the current record nor sets the role. The account branch writes
     * the current record, stores the role (null from session and guest callers), and clears the
     * guest flag. Both branches then merge the user into history.
     */
    public void loginSuccess(FPRole role, FPUser fpUser) {
        this.fpUser = fpUser;
        if (fpUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            setGuestStatus(true);
            if (fpUser.fpxUserData != null) {
                // The guest entry's session therefore holds accountId. getLoginHistory keeps guest
                // entries even when their session is empty, and deleteGuestAccount(openId) matches
                // on this session.
                fpUser.sessionKey = fpUser.fpxUserData.accountId;
            }
        } else {
            //save fp current account
            saveCurrentAccount(fpUser);
            this.fpUser.fpRole = role;
            setGuestStatus(false);
        }
        saveLoginHistory(fpUser);
    }

    public boolean getGuestStatus() {
        return FunSPref.getBool(FunSdk.getAppContext(), GUEST_STATUS_TAG);
    }

    public void setGuestStatus(boolean status) {
        FunSPref.putBool(FunSdk.getAppContext(), GUEST_STATUS_TAG, status);
    }

    /**
     * Object storage goes through FunTools, and getGuestAccount casts the stored object back to
     * FPUser.
     */
    public void saveGuestAccount(FPUser fpUser) {
        FunTools.saveObject(FunSdk.getAppContext(), GUEST_TAG, fpUser);
    }

    public FPUser getGuestAccount() {
        return (FPUser) FunTools.readObject(FunSdk.getAppContext(), GUEST_TAG);
    }

    public void deleteGuestAccount() {
        FunSPref.remove(FunSdk.getAppContext(), GUEST_TAG);
    }


    ///////////////////////
    ////Bind and Unbind////
    ///////////////////////


    /**
     * bind callback
     *
     * @param fpUser        bind user
     * @param type   bind type
     */
    public void bindActionSuccess(FPUser fpUser, boolean isSwitchBind, String type) {
        // An incoming user without FPX data inherits the data of the user already in memory, so
        // bind results keep the guest identity. The last type becomes OBTEREX, so the next login()
        // skips the guest path. fpUser and the current record are updated before the event is
        // posted, so listeners see the bound account. History is written after the event.
        if (this.fpUser != null && fpUser.fpxUserData == null) {
            fpUser.fpxUserData = this.fpUser.fpxUserData;
        }

        FunSPref.putInt(FunSdk.getAppContext(), FunApiCode.SP_LOGIN_TYPE_LAST, FunApiCode.LOGIN_TYPE_OBTEREX);

        FPTraceRisk.getInstance().bindCallback("success", type, 0, "");
        getInstance().setGuestStatus(false);
        this.fpUser = fpUser;
        saveCurrentAccount(fpUser);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
        saveBindLoginHistory(fpUser);
    }

    /**
     * unbind callback
     *
     * @param fpUser             unbind user
     */
    public void unBindActionSuccess(FPUser fpUser) {
        // Requires a logged-in user, because this.fpUser is dereferenced before it is replaced.
        // The old FPX data moves onto the new user object.
        FPXUserData tempFpxUserData = this.fpUser.fpxUserData;
        this.fpUser = fpUser;

        this.fpUser.fpxUserData = tempFpxUserData;

        // Both the current record and the history entry take type and name from the first bindInfo
        // element rather than from loginType. Only the current-record write catches an exception;
        // the history write at 275 does not.
        saveCurrentAccountFromUnBind(fpUser);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
        saveUnBindLoginHistory(fpUser);

    }



    public FPUser getFpUser() {
        return fpUser;
    }



    /**
     * get login history
     * Key:LOGIN_HISTORY_SP
     *
     * @return history login account
     */
    public List<LoginHistory> getLoginHistory() {
        // Entries come back in stored order, which is newest first because each saver inserts at
        // index 0. Each entry gets its login count from the preferences. An entry is dropped if
        // its name is empty, or if its session is empty and it is not a guest.
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        FunLog.i("[CnAccountInternal|getLoginHistory] history:[{0}]", json);
        JSONArray array = FunJson.toJArray(json);
        List<LoginHistory> loginHistory = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(array, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(item, "fpUid");
            history.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            history.name = FunJson.optString(item, "name");
            history.time = FunJson.optLong(item, "time");
            history.session = FunJson.optString(item, "session");

            // The count key is the decimal uid. For example, uid 123 reads key "123", which each
            // save*LoginHistory call increments.
            history.count = FunSPref.getInt(FunSdk.getAppContext(), Long.toString(history.fpUid));

            if (history.name.isEmpty()) {
                continue;
            }
            if (history.session.isEmpty() && history.type != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                continue;
            }
            loginHistory.add(history);
        }
        return loginHistory;
    }


    /**
     * get current login
     * Key:LOGIN_CURRENT_SP
     *
     * @return current login account
     */
    public LoginHistory getCurrentLogin() {
        // A null or empty string returns null. Unlike getLoginHistory, the login count is not
        // filled in.
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            FunLog.i("[CnAccountInternal|getCurrentLogin] history:[{0}]", json);
            JSONObject item = FunJson.toJObject(json);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(item, "fpUid");
            history.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            history.name = FunJson.optString(item, "name");
            history.time = FunJson.optLong(item, "time");
            history.session = FunJson.optString(item, "session");
            return history;
        }
    }

    /**
     * clear CurrentLogin
     * Key:LOGIN_CURRENT_SP
     */
    public void clearCurrentLogin() {
        FunLog.d("[ApiHelper|clearCurrentLogin]");
        // Writes an empty string instead of removing the key, which getCurrentLogin already treats
        // as no record.
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, "");
    }


    /**
     * Any exception, such as an empty or null bindInfo, is caught and logged, and the previous
     * current record stays as it was.
     */
    private static void saveCurrentAccountFromUnBind(FPUser fpUser) {
        try {
            String saveJson = new LoginHistory(fpUser.fpUid,
                    fpUser.bindInfo.get(0).bindType,
                    fpUser.bindInfo.get(0).displayName,
                    System.currentTimeMillis(),
                    fpUser.sessionKey).toJObject().toString();

            FunLog.d("[ApiHelper|saveCurrentAccount] saveJson:*** {0} ***", saveJson);
            FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, saveJson);
        } catch (Exception e) {
            FunLog.w("[ApiHelper|saveCurrentAccountFromUnBind]");
        }
    }

    public static void saveCurrentAccount(FPUser fpUser) {
        // Records the login type, display name and session key with the current time;
        // getCurrentLogin parses this record for session replay.
        String saveJson = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, System.currentTimeMillis(), fpUser.sessionKey).toJObject().toString();
        FunLog.d("[ApiHelper|saveCurrentAccount] saveJson:*** {0} ***", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, saveJson);
    }

    /**
     * Rebuilds the history. Entries whose uid matches the user are updated (type, session, time,
     * and the name if the new one is non-empty) and moved to the front; all others keep their
     * order. With no match, a new entry goes to the front. The login count for the uid is then
     * incremented.
     */
    public static void saveBindLoginHistory(FPUser fpUser) {
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray array = FunJson.toJArray(json);
        List<LoginHistory> temp = new ArrayList<>();
        long now = System.currentTimeMillis();
        LoginHistory loginHistorySave = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(array, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(item, "fpUid");
            history.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            history.name = FunJson.optString(item, "name");
            history.time = FunJson.optLong(item, "time");
            history.session = FunJson.optString(item, "session");
            if (fpUser.fpUid == history.fpUid) {
                history.type = fpUser.loginType;
                if (fpUser.accountDisplayName != null && !fpUser.accountDisplayName.isEmpty()) {
                    history.name = fpUser.accountDisplayName;
                } else {
                    // An empty or null display name keeps the stored name, so the entry is not
                    // hidden by getLoginHistory.
                    history.name = history.name;
                }
                history.session = fpUser.sessionKey;
                history.time = now;
                loginHistorySave = history;
            } else {
                temp.add(history);
            }
        }

        // If several stored entries share the uid, only the last match is kept and the others are
        // dropped. For example, with ten entries and a new uid, this makes eleven, and the cap
        // below removes the oldest, the tail one.
        temp.add(0, loginHistorySave == null ? new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, now, fpUser.sessionKey) : loginHistorySave);
        if (temp.size() > 10) {
            // subList returns a view of the first ten. It is only read afterwards, to build the
            // array.
            temp = temp.subList(0, 10);
        }

        JSONArray saveJson = new JSONArray();
        for (int i = 0; i < temp.size(); i++) {
            saveJson.put(temp.get(i).toJObject());
        }
        String saveJsonString = saveJson.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saveJson:*** {0} ***", saveJsonString);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJsonString);
        //add count
        String uid = Long.toString(fpUser.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        // The count goes up by one for each history save, whatever getInt returned for the uid
        // before.
        FunSPref.putInt(FunSdk.getAppContext(), uid, count + 1);
    }

    /**
     * Removes every entry with the user's uid and puts a fresh entry built from bindInfo[0] at the
     * front, without merging old fields. An empty bindInfo throws here, because this write has no
     * try.
     */
    private static void saveUnBindLoginHistory(FPUser fpUser) {
        //unbind add new
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray array = FunJson.toJArray(json);
        List<LoginHistory> temp = new ArrayList<>();
        long now = System.currentTimeMillis();

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(array, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(item, "fpUid");
            history.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            history.name = FunJson.optString(item, "name");
            history.time = FunJson.optLong(item, "time");
            history.session = FunJson.optString(item, "session");
            if (fpUser.fpUid != history.fpUid) {
                temp.add(history);
            }
        }

        temp.add(0, new LoginHistory(fpUser.fpUid, fpUser.bindInfo.get(0).bindType, fpUser.bindInfo.get(0).displayName, now, fpUser.sessionKey));
        if (temp.size() > 10) {
            temp = temp.subList(0, 10);
        }

        JSONArray saveJson = new JSONArray();
        for (int i = 0; i < temp.size(); i++) {
            saveJson.put(temp.get(i).toJObject());
        }
        String saveJsonString = saveJson.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saveJson:*** {0} ***", saveJsonString);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJsonString);
        //add count
        String uid = Long.toString(fpUser.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        FunSPref.putInt(FunSdk.getAppContext(), uid, count + 1);
    }

    /**
     * Works like saveBindLoginHistory, with one extra rule. When the user is a guest, any stored
     * guest entry is reused whatever its uid, and only its time and session are refreshed, so at
     * most one guest entry remains. For a non-guest user, an entry with the same uid is updated
     * and moved to the front.
     */
    private static void saveLoginHistory(FPUser fpUser) {
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray array = FunJson.toJArray(json);
        List<LoginHistory> temp = new ArrayList<>();
        long now = System.currentTimeMillis();
        LoginHistory loginHistorySave = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(array, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(item, "fpUid");
            history.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            history.name = FunJson.optString(item, "name");
            history.time = FunJson.optLong(item, "time");
            history.session = FunJson.optString(item, "session");
            // The guest rule is checked before the uid match. An entry that is both a guest and
            // the same uid therefore keeps its stored name and type.
            if (fpUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST
                    && history.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                history.time = now;
                history.session = fpUser.sessionKey;
                loginHistorySave = history;
            } else if (fpUser.fpUid == history.fpUid) {
                history.type = fpUser.loginType;
                if (fpUser.accountDisplayName != null && !fpUser.accountDisplayName.isEmpty()) {
                    history.name = fpUser.accountDisplayName;
                } else {
                    history.name = history.name;
                }
                history.session = fpUser.sessionKey;
                history.time = now;
                loginHistorySave = history;
            } else {
                temp.add(history);
            }
        }

        temp.add(0, loginHistorySave == null ?
                new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName,
                        now, fpUser.sessionKey) : loginHistorySave);
        // Same ten-entry cap as the other savers; the front entry is always the user just saved.
        if (temp.size() > 10) {
            temp = temp.subList(0, 10);
        }

        JSONArray saveJson = new JSONArray();
        for (int i = 0; i < temp.size(); i++) {
            saveJson.put(temp.get(i).toJObject());
        }
        String saveJsonString = saveJson.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saveJson:*** {0} ***", saveJsonString);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJsonString);
        //add count
        String uid = Long.toString(fpUser.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        FunSPref.putInt(FunSdk.getAppContext(), uid, count + 1);
    }


    /**
     * delete history Account
     *
     * @param fpUid
     */
    public void deleteHistoryAccount(long fpUid, String openId, int type) {
        // type 1 removes entries with the given uid, type 2 removes all guest entries, and type 3
        // removes guest entries whose session equals openId. Any other type removes nothing. The
        // array is always written back, even when nothing changed.
        String json = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray array = FunJson.toJArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(array, i);
            if (type == 2) {
                int historyType = FunJson.optInt(item, "type");
                if (historyType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode()) {
                    array.remove(i);
                }
            } else if (type == 3) {
                int historyType = FunJson.optInt(item, "type");
                if (historyType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode()) {
                    String session = FunJson.optString(item, "session");
                    if (session.equals(openId)) {
                        // Set only when a guest entry with a matching session is found.
                        FunSPref.putBool(FunSdk.getAppContext(), "isShowGuest", false);
                        array.remove(i);
                    }
                }
            } else if (type == 1) {
                long history = FunJson.optLong(item, "fpUid");
                if (history == fpUid) {
                    array.remove(i);
                }
            }
        }
        String saveJsonString = array.toString();
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJsonString);
    }


    /**
     * Removes history entries for the uid, using type 1.
     */
    public void deleteHistoryAccount(long fpUid) {
        deleteHistoryAccount(fpUid, "", 1);
    }

    /**
     * Removes the guest entry whose stored session equals openId and sets isShowGuest to false,
     * using type 3.
     */
    public void deleteGuestAccount(String openId) {
        deleteHistoryAccount(0, openId, 3);
    }

    /**
     * Removes every guest entry from history, whatever its session, using type 2.
     */
    public void deleteHistoryGuest() {
        deleteHistoryAccount(0, "", 2);
    }


    /**
     * A fast repeated click returns early and calls neither callback method. An unsupported
     * platform fails with LOGIN_FAIL_NOT_SUPPORT. Auth code 1 means success and leads to
     * thirdLogin, whose result is forwarded without being stored here; closeView is ignored. Any
     * other auth code traces, logs a BI event with the lower-cased title, shows the platform's
     * failure text, and passes the auth code to onFail.
     */
    public void socialLoginWithType(ConstantInternal.LoginType socialType, FPAccountVerifyCallback callback) {
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        if (SocialFactory.support(socialType)) {
            SocialFactory.auth(socialType, socialResult -> {
                if (socialResult.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", socialType.title, socialResult.code, socialResult.msg);
                    getInstance().thirdLogin(socialType, socialResult.data, new FPEventCallBack<FPUser>() {
                        @Override
                        public void onSuccess(int code, FPResult<FPUser> result) {
                            callback.onSuccess(result.data);
                        }

                        @Override
                        public void onFail(int code) {
                            callback.onFail(code);
                        }

                        @Override
                        public void closeView() {

                        }
                    });
                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", socialType.title, socialResult.code, socialResult.msg);
                    // Locale.ROOT keeps the lower-casing independent of the device language.
                    BIUtils.clickFPXLoginFinish("", socialType.title.toLowerCase(Locale.ROOT), false, String.valueOf(socialResult.code));
                    FPToast.show(SocialFactory.getFailedMsg(socialType), false);
                    callback.onFail(socialResult.code);
                }
            });
        } else {
            callback.onFail(FunApiCode.LOGIN_FAIL_NOT_SUPPORT);
        }
    }

    /**
     * Plain holder with no persistence; logout does not clear it.
     */
    private String FPXSessionkey;

    public String getFPXSessionkey() {
        return FPXSessionkey;
    }

    public void setFPXSessionkey(String FPXSessionkey) {
        this.FPXSessionkey = FPXSessionkey;
    }
}
