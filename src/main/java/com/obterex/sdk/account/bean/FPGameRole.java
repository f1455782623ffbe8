/*
 * Maps one game role record from JSON onto public fields, and turns a JSON array of such records
 * into a list in the same order.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGameRole {
    /**
     * 渠道方用户ID
     */
    public String channel_uid;

    /**
     * 标识ID
     */
    public String channel_type;

    /**
     * FP账号ID
     */
    public String account_id;

    /**
     * FPID
     * 平台分配用户唯一ID
     */
    public int fpid;

    /**
     * 应用ID
     */
    public String app_id;

    /**
     * 服务ID
     */
    public String server_id;

    /**
     * 服务名称
     */
    public String server_name;

    /**
     * 角色ID
     */
    public String role_id;

    /**
     * 角色名称 可能为空
     */
    public String role_name;

    /**
     * 角色头像 可能为空
     */
    public String avatar;

    /**
     * 角色等级
     */
    public String level;

    /**
     * 角色战斗力
     */
    public String power;

    /**
     * 角色VIP等级
     */
    public String vip;

    /**
     * 扩展信息
     */
    public JSONObject extend;

    /**
     * 上一次登陆角色游戏的时间
     */
    public int lastlogin;
    /**
     * Missing keys leave the strings empty, fpid and lastlogin at 0, and extend null. The JSON key
     * last_login feeds the field lastlogin, so the names differ.
     */
    public FPGameRole parseJson(JSONObject data) {
        channel_uid = data.optString("channel_uid");
        channel_type = data.optString("channel_type");
        account_id = data.optString("account_id");
        app_id = data.optString("app_id");
        fpid = data.optInt("fpid");
        server_id = data.optString("server_id");
        server_name = data.optString("server_name");
        role_id = data.optString("role_id");
        role_name = data.optString("role_name");
        avatar = data.optString("avatar");
        level = data.optString("level");
        power = data.optString("power");
        vip = data.optString("vip");
        // optInt also converts numeric strings, so a value of "123" reads as 123 rather than 0.
        lastlogin = data.optInt("last_login");
        extend = data.optJSONObject("extend");
        return this;
    }

    /**
     * Each element must be a JSON object: optJSONObject returns null otherwise, and parseJson
     * would then throw a NullPointerException.
     */
    public static List<FPGameRole> parseJsonArray(JSONArray jsonArray) {
        List<FPGameRole> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new FPGameRole().parseJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }
}
