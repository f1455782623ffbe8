/*
 * Maps one game entry from JSON onto fields and builds an ordered list of such entries from an
 * array.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGame {
    /**
     * 应用ID
     */
    public String appId;

    /**
     * 应用图标
     */
    public String icon;

    /**
     * 应用名称
     */
    public String name;

    public int role_count;

    public FPGame parseJson(JSONObject jsonObject) {
        appId = jsonObject.optString("app_id");
        icon = jsonObject.optString("icon");
        name = jsonObject.optString("name");
        // A missing role_count reads as 0.
        role_count = jsonObject.optInt("role_count");
        return this;
    }

    /**
     * Builds one FPGame per element in order. Each element must be a JSON object, since a null
     * from optJSONObject makes parseJson throw.
     */
    public static List<FPGame> parseJsonArray(JSONArray jsonArray) {
        List<FPGame> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new FPGame().parseJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }
}
