/*
 * Plain holder for a channel id, user id and token, plus an open map for further fields.
 */
package com.obterex.sdk.fpx.platform.info.account;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>账号信息</p>
 */

public class AccountInfo {

    public String channelId;
    public String userId;
    public String token;
    public Map<String, Object> otherData = new HashMap<String, Object>();

}
