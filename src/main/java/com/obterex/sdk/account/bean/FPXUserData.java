/*
 * Parses a login response's JSON into a user record that holds ids, a ticket, a session key,
 * flags, the account's fpid list and the raw response text. It also formats a past timestamp as a
 * relative-time label built from resource strings. parseFromResponseBodyData builds and returns a
 * separate instance rather than filling the one it is called on, and it does not set loginTime.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class FPXUserData implements Serializable {

    private static final long serialVersionUID = 746737027502780108L;

    /**
     * 账号id
     */
    public String accountId;
    /**
     * 游客id
     */
    public String userId;
    /**
     * 票证
     */
    public String ticket;
    /**
     * 账号创建时间
     */
    public long userIdCreateTs = 0;
    /**
     * fpid列表
     */
    public List<Long> fpIdList;
    /**
     * 当前fpid
     */
    public long currentFpId;
    /**
     * 是否是新用户
     */
    public boolean isNew;
    /**
     * 是否是正式账号
     */
    public boolean isFormal;
    /**
     * 登录会话
     */
    public String sessionKey;
    /**
     * 倒计时
     */
    public long deleteAccountTimeDown;
    /**
     * 登录时间
     */
    public long loginTime;
    /**
     * 登录过来的全部数据
     */
    public String loginData;

    /**
     * Any exception while reading, including one from a null obj, is logged rather than thrown,
     * and the partly filled instance is returned, so callers receive a non-null object.
     */
    public FPXUserData parseFromResponseBodyData(JSONObject obj) {
        FPXUserData loginUserData = new FPXUserData();
        try {
            loginUserData.userId = obj.optString("channel_uid");
            loginUserData.accountId = obj.optString("account_id");
            loginUserData.ticket = obj.optString("ticket");
            loginUserData.currentFpId = obj.optLong("current_fpid");
            loginUserData.isNew = obj.optBoolean("is_new");
            loginUserData.isFormal = obj.optBoolean("is_formal");
            loginUserData.sessionKey = obj.optString("session_key");
            // userIdCreateTs and deleteAccountTimeDown are assigned only when their keys exist;
            // otherwise they keep 0.
            if (obj.has("account_create_ts"))
                loginUserData.userIdCreateTs = obj.optLong("account_create_ts");
            if (obj.has("delete_time_left"))
                loginUserData.deleteAccountTimeDown = obj.optLong("delete_time_left");

            // fpIdList ends up as a list in every successful parse, empty when fpid_list is
            // missing. optLong turns an element that is not a number into 0.
            JSONArray fpIdList = obj.optJSONArray("fpid_list");
            List<Long> tmpFpIDList = new ArrayList<>();
            if (fpIdList != null) {
                for (int i = 0; i < fpIdList.length(); i++) {
                    tmpFpIDList.add(fpIdList.optLong(i));
                }
            }
            loginUserData.fpIdList = tmpFpIDList;
            loginUserData.loginData = obj.toString();
        } catch (Exception e) {
            FunLog.e("[FPXApi|parseUserFromResponse] parse user info failed", e);
        }
        return loginUserData;
    }

    @Override
    public String toString() {
        return "FPUser{" +
                "accountId=" + accountId +
                ", userId=" + userId +
                ", ticket='" + ticket + '\'' +
                ", loginData=" + loginData +
                ", userIdCreateTs=" + userIdCreateTs +
                ", currentFpId=" + currentFpId +
                ", isNew='" + isNew + '\'' +
                ", sessionKey=" + sessionKey +
                ", deleteAccountTimeDown=" + deleteAccountTimeDown +
                ", loginTime=" + loginTime +
                "}";
    }

    /**
     * time is in epoch milliseconds. The span is cut down to seconds, then minutes, hours, days
     * and 30-day months, stopping at the first unit under its limit. For example, 7,500,000 ms ago
     * becomes 7,500 s, then 125 min, then 2 h, giving the hour-ago text with 2, while 45 days ago
     * gives one month. A future time, or one up to 60 seconds back, gives the just-now text. The
     * loop body runs once; each break picks one unit.
     */
    public String formatTime(long time) {
        String text = "";
        long span = System.currentTimeMillis() - time;
        span = span / 1000L;
        while (true) {
            // 小于1分钟
            if (span <= 60) {
                text = FunResUtil.getString("fp_account_ui__last_time_in_just_now");
                break;
            }
            // 小于1小时
            span = span / 60L;
            if (span < 60) {
                text = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_min_ago"), span);
                break;
            }
            // 小于1天
            span = span / 60L;
            if (span < 24) {
                text = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_hour_ago"), span);
                break;
            }
            // n天前
            span = span / 24L;
            if (span < 30) {
                text = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_day_ago"), span);
                break;
            }
            // n个月前
            span = span / 30L;
            text = FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_month_ago"), span);
            break;
        }
        return text;
    }
}
