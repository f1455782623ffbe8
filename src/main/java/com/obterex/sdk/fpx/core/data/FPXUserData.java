/*
 * Mutable holder of the signed-in user's ids, session values, sub-account list and flags; update
 * copies all of them at once.
 */
package com.obterex.sdk.fpx.core.data;

import java.util.List;

public class FPXUserData {
        public String ticket;
        public String accountId;
        public String userId;
        public String sessionKey;
        public String loginData;

    /**
     * 是否为创建角色
     */
    public boolean isNew = false;

        /**
         * 子账号
         */
        public List<Long> fpIdList;

        public long currentFpId;

        public long userIdCreateTs = 0;

        public long deleteAccountTimeDown = 0;

        /**
         * 正式用户 or fpid
         */
        public boolean isFormal;


        /**
         * Copies every field, including the fpIdList reference itself, so both objects share one
         * list afterwards.
         */
        void update(FPXUserData data) {
            this.accountId = data.accountId;
            this.userId = data.userId;
            this.ticket = data.ticket;
            this.loginData = data.loginData;
            this.sessionKey = data.sessionKey;
            this.isNew = data.isNew;
            this.fpIdList = data.fpIdList;
            this.currentFpId = data.currentFpId;
            this.userIdCreateTs = data.userIdCreateTs;
            this.deleteAccountTimeDown = data.deleteAccountTimeDown;
            this.isFormal = data.isFormal;
        }
}
