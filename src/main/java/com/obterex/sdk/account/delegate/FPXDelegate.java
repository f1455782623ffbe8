/*
 * Verification delegate contract: fpxVerify takes a header type, did and FPXUserData, and answers
 * through two callbacks, an ApiCallback for the result and a RiskCallback for a risk uid;
 * upUserData passes on updated user data.
 */
package com.obterex.sdk.account.delegate;

import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.RiskCallback;

import java.util.Map;

public interface FPXDelegate {
    interface FPXDelegateCallback {
        void onResult(boolean success, Map<String, String> info);
    }

    void fpxVerify(int headerType, String did, FPXUserData fpxUserData, ApiCallback<FPXUserData> callback, final RiskCallback tokenCallback);

    void upUserData(FPXUserData fpxUserData);
}
