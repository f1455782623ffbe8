/*
 * Plain holder for the current game session's server, role and account fields. All fields default
 * to empty strings except fpId "-1" and lang "en".
 */
package com.obterex.sdk.fpx.core.data;

/**
 * desc: Game Info
 */
public class FPXGameData {
    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    public String createTimeTs = "";
    public String vipLevel = "";
    public String sessionId = "";
    public String fpId = "-1";
    public String lang = "en";
    public String aid = "";


    /**
     * Copies the fields from data; lang and aid are not copied and keep their current values.
     */
    void update(FPXGameData data) {
        this.roleId = data.roleId;
        this.roleName = data.roleName;
        this.roleLevel = data.roleLevel;
        this.createTimeTs = data.createTimeTs;
        this.vipLevel = data.vipLevel;
        this.serverId = data.serverId;
        this.serverName = data.serverName;
        this.sessionId = data.sessionId;
        this.fpId = data.fpId;
    }

}
