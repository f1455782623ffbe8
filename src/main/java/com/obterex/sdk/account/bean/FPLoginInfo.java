/*
 * Holds the default bind type and the bound-account entries from a login response.
 * parseFromResponseBodyData fills both fields, and the two getters split bindInfo into the entry
 * matching the default type and all the others.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPLoginInfo {

    /**
     * 上次登录的方式
     */
    public ConstantInternal.LoginType defaultBindType;

    /**
     * 绑定信息列表
     */
    public List<FPUser.BindInfo> bindInfo;

    /**
     * 返回与默认绑定方式一致的绑定信息，有多条时取最后一条
     */
    public FPUser.BindInfo getDefaultInfo() {
        FPUser.BindInfo defaultInfo = null;
        // Both getters iterate bindInfo, which stays null until a parse sees a bind_infos array,
        // so calling them earlier throws.
        for (FPUser.BindInfo item : bindInfo) {
            if (item.bindType == defaultBindType) {
                defaultInfo = item;
            }
        }
        return defaultInfo;
    }

    /**
     * 返回默认绑定方式以外的绑定信息
     */
    public List<FPUser.BindInfo> getLoginType() {
        List<FPUser.BindInfo> list = new ArrayList<>();
        for (FPUser.BindInfo item : bindInfo) {
            // Compares enum values by reference. If defaultBindType is null because its code was
            // unknown, the result holds every entry whose own type is known.
            if (item.bindType != defaultBindType) {
                list.add(item);
            }
        }
        return list;
    }

    public FPLoginInfo parseFromResponseBodyData(JSONObject dataJson) {
        // getByCode gives null for an unrecognised or missing code.
        defaultBindType = ConstantInternal.LoginType.getByCode(dataJson.optInt("default_bind_type"));
        JSONArray bindInfos = dataJson.optJSONArray("bind_infos");
        // Without bind_infos, the previous bindInfo is left unchanged.
        if (bindInfos != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfos.length(); i++) {
                JSONObject item = bindInfos.optJSONObject(i);
                // Entries that are not objects, or that lack a bind_info object, are skipped.
                // bind_type and the display name come from the outer entry; id, name and email
                // come from the inner one.
                if (item != null) {
                    JSONObject detail = FunJson.optJObject(item, "bind_info");
                    if (detail != null) {
                        FPUser.BindInfo info = new FPUser.BindInfo();
                        info.bindType = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "bind_type"));
                        info.displayName = FunJson.optString(item, "bind_display_name");
                        info.info = new FPUser.BindInfo.Info();
                        info.info.id = FunJson.optString(detail, "id");
                        info.info.name = FunJson.optString(detail, "name");
                        info.info.email = FunJson.optString(detail, "email");
                        bindInfo.add(info);
                    }
                }
            }
        }
        return this;
    }
}
