/*
 * Wraps a login type and an optional display name, and turns them into the title, icon and
 * subtitle strings a row shows.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.impl.ConstantInternal;

public class AccountData {
    public final ConstantInternal.LoginType loginType;
    private final String subName;

    public AccountData(ConstantInternal.LoginType loginType, String subName) {
        this.loginType = loginType;
        this.subName = subName;
    }

    public String getTitle() {
        String title = loginType.title;
        // Titles with this prefix are resource keys and are resolved through FunResUtil; any other
        // title is shown as is.
        if (loginType.title.startsWith("fp_account_ui__")) {
            title = FunResUtil.getString(loginType.title);
        }
        return title;
    }

    public String getIcon() {
        return loginType.icon;
    }

    public String getSubTitle() {
        // A null or empty subName falls back to the login type's subtitle resource, e.g. subName
        // "" shows the resource text while "abc" shows "abc".
        if (TextUtils.isEmpty(subName)) {
            return FunResUtil.getString(loginType.subtitle);
        } else {
            return subName;
        }
    }
}
