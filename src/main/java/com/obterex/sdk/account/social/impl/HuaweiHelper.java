/*
 * Implements Huawei ID sign-in behind the social-login interface as one lazily created shared
 * instance. init checks that the Huawei account classes are present, registers an activity-result
 * callback and marks the helper ready; until then auth answers at once with E_AUTH_FAILED. auth
 * keeps the caller's listener and tries a silent sign-in asking for email and ID token. If that
 * fails with an ApiException, the Huawei sign-in page is opened, and its result comes back through
 * the lifecycle callback under request code 1991. Both routes end in dealWithResultOfSignIn, which
 * turns the account into a SocialInfo and reports code 1. logout signs out through the service
 * built by the last auth.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.ISocialLogin;
import com.obterex.sdk.account.utils.FPCheckClass;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import org.json.JSONObject;

public class HuaweiHelper implements ISocialLogin {


    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static HuaweiHelper sHelper;

    private HuaweiHelper() {
        FunLog.i("********** HuaweiHelper **********");
    }

    /**
     * Synchronized so that two threads calling at the same time still end up with one instance.
     */
    public static synchronized HuaweiHelper getInstance() {
        if (sHelper == null) {
            sHelper = new HuaweiHelper();
        }

        return sHelper;
    }

    /**
     * Set only when init finds the Huawei classes; auth checks it before doing anything else.
     */
    private boolean isInit = false;
    private final static String TAG = "F+Sdk";
    /**
     * Both fields are rebuilt on every silent sign-in. The failure fallback and signOut reuse
     * mAuthService, so it stays null until the first auth.
     */
    private AccountAuthParams mAuthParam;
    private AccountAuthService mAuthService;

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_HUAWEI;
    }

    @Override
    public void init(JSONObject pathKeyJson) {
        // 检测SDK是否可用
        if(FPCheckClass.isHuaweiExist()) {
            // The callback must be in place before the sign-in page can be launched, because that
            // page's result only reaches this class through it.
            registerLifecycleCallback();

            isInit = true;

        } else {
            FunLog.i("Huawei not exist");
        }
    }

    // 此请求码用于回传登录结果，由用户定义
    private static final int REQUEST_CODE_SIGN_IN = 1991;

    private void registerLifecycleCallback() {

        FunSdk.registerLifecycleCallback("FPAccountHuawei", new FunLifecycle.LifecycleCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                FunLog.i("[HuaweiHelper] onActivityResult");
                // 此处接收处理登录的回传结果
                if (requestCode == REQUEST_CODE_SIGN_IN) {
                    FunLog.i(TAG, "onActivityResult of sigInInIntent, request code: " + REQUEST_CODE_SIGN_IN);
                    // The returned task is already complete, so isSuccessful can be checked
                    // straight away without adding listeners.
                    Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
                    if (authAccountTask.isSuccessful()) {
                        // 获取AuthAccount对象
                        AuthAccount authAccount = authAccountTask.getResult();
                        dealWithResultOfSignIn(authAccount);
                        FunLog.i(TAG, "onActivitResult of success, request code: " + REQUEST_CODE_SIGN_IN);
                    } else {
                        // 失败
                        FunLog.e(TAG, "sign in failed : " + ((ApiException) authAccountTask.getException()).getStatusCode());
                    }
                }
            }
        });
    }



    // 静默登录
    private void silentSignInByHwId() {

        FunLog.i("[HuaweiHelper] silentSignInByHwId");
        // Default Huawei ID parameters plus email and ID token. The ID token later becomes
        // socialToken and the email becomes socialEmail.
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setEmail()
                .setIdToken()
                .createParams();
        // The service is bound to the activity current at call time, and the fallback's sign-in
        // intent comes from it.
        mAuthService = AccountAuthManager.getService(FunSdk.getActivity(), mAuthParam);

        // Silent sign-in finishes without any UI only when the user has already granted this app
        // access; otherwise it fails and the fallback below runs.
        Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // 处理登录成功的结果，其中 authAccount 包含了帐号的基本信息，如昵称和头像等
                FunLog.i("[HuaweiHelper] success");
                dealWithResultOfSignIn(authAccount);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 进一步判断异常是否为ApiException
                if (e instanceof ApiException) {
                    // 静默登录失败时拉起登录页面
                    ApiException apiException = (ApiException) e;
                    // Uses the service from this same call, so the interactive page asks for the
                    // same email and ID token scopes.
                    Intent signInIntent = mAuthService.getSignInIntent();
                    signInIntent.putExtra("intent.extra.isfullscreen", true);
                    // Started for result with REQUEST_CODE_SIGN_IN, so the answer arrives in the
                    // lifecycle callback registered by init.
                    FunSdk.getActivity().startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
                    FunLog.i("[HuaweiHelper] 静默登录失败,拉起登录页面");
                }
            }
        });

    }

    /**
     * 处理返回的数据
     */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
            FunLog.i(TAG, "dealWithResultOfSignIn:" + authAccount.getUnionId());
            FunLog.i(TAG, "dealWithResultOfSignIn:" + authAccount.getDisplayName());
            FunLog.i(TAG, "dealWithResultOfSignIn:" + authAccount.getEmail());
        // The listener is set only by auth, so an account arriving before any auth call is logged
        // but not reported.
        if (listener != null) {
            SocialInfo info = new SocialInfo();
            info.setSocialId(authAccount.getUnionId());
            info.setSocialToken(authAccount.getIdToken());
            info.setSocialName(authAccount.getDisplayName());
            info.setSocialEmail(authAccount.getEmail());
            // Code 1 with message "ok" marks success; the union ID becomes the social ID.
            listener.onResult(new FPResult<SocialInfo>(1, "ok").setData(info));
        }
    }



    /**
     * Only the most recent auth caller is kept; each new auth replaces it, so earlier callers get
     * no result.
     */
    private AuthResultListener listener;

    @Override
    public void auth(AuthResultListener listener) {
        // Not initialized: the caller is answered at once with E_AUTH_FAILED and null data.
        if(!isInit){
            FunLog.i("Huawei is not exist");
            listener.onResult(new FPResult<SocialInfo>(ConstantInternal.Code.E_AUTH_FAILED, "Huawei is not exist").setData(null));
            return;
        }

        this.listener = listener;
        // Anything thrown while starting the silent sign-in is only printed, so it never reaches
        // the caller.
        try{
            silentSignInByHwId();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        signOut();
    }

    /**
     * 退出登录，无需登录即可调用
     * 注销成功，onSuccess()将被调用。
     * 如果注销时发生异常，则会调用onFailure()
     */
    private void signOut() {
        // Signing out before any auth has built the service does nothing.
        if (mAuthService == null) {
            return;
        }
        // Both listeners are empty, so the outcome of the sign-out is not reported to anyone.
        mAuthService.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        //退出成功
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //退出失败
                    }
                });
    }

    private Boolean mUseHuawei = false;

    public Boolean getUseHuawei() {
        return mUseHuawei;
    }

    public void setUseHuawei(Boolean useHuawei) {
        mUseHuawei = useHuawei;
    }
}
