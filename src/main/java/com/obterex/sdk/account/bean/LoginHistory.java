/*
 * Represents one stored sign-in entry, built either empty for later filling or from its id, login
 * type, name, time and session key. toJObject writes those five values to JSON. formatTime turns
 * the stored time into a relative-time label using the same steps and resource keys as
 * FPXUserData.formatTime.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

/**
 * 登录历史
 */
public final class LoginHistory {
    /** 初始登录，一般表示账号，而非昵称 */
    public String name;
    /** FP ID */
    public long fpUid;
    /** 登录类型 */
    public ConstantInternal.LoginType type;
    /** 登录的时间 */
    public long time;
    /** 常用登录文本 */
    public String commonUseText;
    /** 登录成功次数 */
    public int count;
    /** SessionKey */
    public String session;

    /**
     * 解析登录历史
     */
    public LoginHistory() {
    }

    /**
     * 拼装登录历史
     */
    public LoginHistory(long fpUid, ConstantInternal.LoginType type, String name, long time, String session) {
        // commonUseText and count are not set here and keep their defaults of null and 0.
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    public String name() {
        return "";
    }

    /**
     * Only fpUid, the type's code, name, time and session are written; commonUseText and count are
     * left out. type must be non-null because getCode is called on it.
     */
    public JSONObject toJObject() {
        final JSONObject jo = new JSONObject();
        FunJson.put(jo, "fpUid", fpUid);
        FunJson.put(jo, "type", type.getCode());
        FunJson.put(jo, "name", name);
        FunJson.put(jo, "time", time);
        FunJson.put(jo, "session", session);
        return jo;
    }

    /**
     * Measures from time, in epoch milliseconds, to now. For example, 90 seconds ago becomes 1
     * minute, and 3 days ago becomes 72 hours, then 3 days, which is under 30 and gives the
     * day-ago text with 3.
     */
    public String formatTime() {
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
