/*
 * Models a signed-in user as public fields, filled from a server response's JSON by
 * parseFromResponseBodyData, which also rebuilds the list of linked accounts. getBindInfo then
 * looks up one linked account by its login type. Each BindInfo can be turned back into JSON
 * through toJObject, which nests its Info object. Fields such as loginType, fpRole and fpxUserData
 * are not touched by the parser and must be assigned elsewhere.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户FP信息
 */
public final class FPUser implements Serializable {

    private static final long serialVersionUID = -3420631398116698996L;

    public static class BindInfo implements Serializable {
        public ConstantInternal.LoginType bindType;
        public String displayName;
        public Info info;

        public static class Info implements Serializable {
            public String id;
            public String name;
            public String email;

            public JSONObject toJObject() {
                final JSONObject jo = new JSONObject();
                FunJson.put(jo, "id", id);
                FunJson.put(jo, "name", name);
                FunJson.put(jo, "email", email);
                return jo;
            }
        }

        /**
         * Writes the type's numeric code rather than the type itself, so bindType and info must
         * both be set before calling.
         */
        public JSONObject toJObject() {
            final JSONObject jo = new JSONObject();
            FunJson.put(jo, "bind_type", bindType.getCode());
            FunJson.put(jo, "bind_display_name", displayName);
            FunJson.put(jo, "bind_info", info.toJObject());
            return jo;
        }
    }

    public int formAction = 0;
    public ConstantInternal.LoginType loginType;

    public long fpUid;
    public FPRole fpRole;
    public String sessionKey;
    public long sessionKeyTimeout;
    public boolean isNewUser;
    public long fpidCreateTs;
    /**
     * 绑定账号的显示名字
     */
    public String displayName;
    public String accountDisplayName;
    /**
     * 用户名的显示名字
     */
    public String userDisplayName;
    public List<BindInfo> bindInfo;
    public FPXUserData fpxUserData;

    /**
     * Scans the list in order and returns the first entry whose bindType is the same as the
     * argument, compared with ==. Returns null when the list is null, empty or has no match.
     */
    public BindInfo getBindInfo(ConstantInternal.LoginType bindType) {
        if (bindInfo == null || bindInfo.isEmpty()) {
            return null;
        }
        for (int i = 0; i < bindInfo.size(); i++) {
            BindInfo info = bindInfo.get(i);
            if (info.bindType == bindType) {
                return info;
            }
        }
        return null;
    }

    /**
     * Fills this instance in place and returns it for chaining. The org.json opt getters give 0,
     * false or an empty string for missing keys, so absent fields do not throw.
     */
    public FPUser parseFromResponseBodyData(JSONObject obj) {
        fpUid = obj.optLong("fp_uid");
        sessionKey = obj.optString("session_key");
        sessionKeyTimeout = obj.optLong("session_key_timeout");
        isNewUser = obj.optBoolean("is_new");
        fpidCreateTs = obj.optLong("ctime");
        // displayName falls back to user_display_name when bind_display_name is missing or empty,
        // while accountDisplayName keeps the raw bind value. For example, {bind_display_name:"",
        // user_display_name:"guest01"} gives displayName guest01 and an empty accountDisplayName.
        displayName = obj.optString("bind_display_name");
        accountDisplayName = obj.optString("bind_display_name");
        if (displayName.isEmpty()) {
            displayName = obj.optString("user_display_name");
        }
        userDisplayName = obj.optString("user_display_name");
        JSONArray bindInfos = obj.optJSONArray("bind_infos");
        // When bind_infos is absent, the previous list is kept. When it is present, the list is
        // replaced by a new one, skipping entries that are not objects or that have no bind_info
        // object.
        if (bindInfos != null) {
            bindInfo = new ArrayList<BindInfo>();
            for (int i = 0; i < bindInfos.length(); i++) {
                JSONObject jo = bindInfos.optJSONObject(i);
                if (jo != null) {
                    JSONObject info = FunJson.optJObject(jo, "bind_info");
                    if (info == null) {
                        continue;
                    }
                    BindInfo bi = new BindInfo();
                    bi.bindType = ConstantInternal.LoginType.getByCode(FunJson.optInt(jo, "bind_type"));
                    bi.displayName = FunJson.optString(jo, "bind_display_name");
                    bi.info = new BindInfo.Info();
                    bi.info.id = FunJson.optString(info, "id");
                    bi.info.name = FunJson.optString(info, "name");
                    bi.info.email = FunJson.optString(info, "email");
                    bindInfo.add(bi);
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "FPUser{" +
                "loginType=" + loginType +
                ", fpUid=" + fpUid +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionKeyTimeout=" + sessionKeyTimeout +
                ", isNewUser=" + isNewUser +
                ", fpidCreateTs=" + fpidCreateTs +
                ", displayName='" + displayName + '\'' +
                ", bindInfo=" + bindInfo +
                '}';
    }
}
