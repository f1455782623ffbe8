/*
 * Keeps the push SDK's activity-bound state in one lazily created instance. The instance registers
 * itself with FunSdk's lifecycle callbacks when constructed and unregisters when the activity is
 * destroyed. It fetches the Firebase device token once and caches it in
 * FCMPushService.deviceToken, which later calls and PushServerAPI read. Payloads from
 * FCMPushService and FPPushReceiver arrive through setData and go to the notification listener. On
 * resume the stored notification id list is loaded into FPPushInternal.list, and on pause it is
 * written back, so the in-memory list is current only between those two events.
 */
package com.obterex.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.listener.PushDeviceTokenListener;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.utils.FPPushHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class FPPushLifecycle extends FunLifecycle.LifecycleCallback {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FPPushLifecycle _instance;

    public static FPPushLifecycle getInstance() {
        if (_instance == null) {
            synchronized (FPPushLifecycle.class) {
                if (_instance == null) {
                    _instance = new FPPushLifecycle();
                }
            }
        }
        return _instance;
    }

    private PushNotificationListener mNotificationListener;

    /**
     * Registration happens here, so the first getInstance call is what hooks push handling into
     * the lifecycle.
     */
    private FPPushLifecycle() {
        FunSdk.registerLifecycleCallback(this, this);
    }

    /**
     * When a fetch is needed the token is reported asynchronously; when it is already cached it is
     * reported at once. On a device without Google Play services the listener is never called.
     */
    public void setPushDeviceTokenListener(final PushDeviceTokenListener listener) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(FunSdk.getAppContext());
        if (result != ConnectionResult.SUCCESS) {
            FunLog.w("Device Google service not available !");
            return;
        }

        // An empty cache means no fetch has succeeded and no onNewToken has arrived yet.
        // FirebaseApp is initialised before FirebaseMessaging is asked for a token.
        if (TextUtils.isEmpty(FCMPushService.deviceToken)) {
            FirebaseApp.initializeApp(FunSdk.getAppContext());
            // The completion listener runs on the main thread and delivers a token only when the
            // task succeeds with a non-null result.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                FunLog.w("getInstanceId failed, result=" + task.getException());
                                return;
                            }
                            // A failed or null result leaves the cache empty, so the next call
                            // tries again.
                            if (task.getResult() == null) {
                                return;
                            }
                            FCMPushService.deviceToken = task.getResult();
                            if (listener != null) {
                                listener.onReceiveDeviceToken(FCMPushService.deviceToken);
                            }
                        }
                    });
        } else {
            // A cached token is delivered at once on the calling thread.
            if(listener != null){
                listener.onReceiveDeviceToken(FCMPushService.deviceToken);
            }
        }
    }

    public void setNotificationListener(PushNotificationListener listener) {
        mNotificationListener = listener;
    }

    /**
     * Cleared after a payload is delivered. When no listener is set, the payload stays here, and
     * setNotificationListener does not forward it.
     */
    private String mData = null;

    public void setData(String data) {
        mData = data;
        // Null or empty data is stored but never delivered, so a message without a payload
        // triggers no callback.
        if (!TextUtils.isEmpty(mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Reloaded from SharedPreferences on every resume, which replaces whatever the list held
        // before.
        FPPushInternal.list = FPPushHelper.getList(FunSdk.getActivity());
    }

    @Override
    public void onPaused() {
        super.onPaused();
        // Saved on every pause so the ids outlive the process.
        FPPushHelper.saveList(FunSdk.getActivity(), FPPushInternal.list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. The listener gets whether notifications are enabled
        // now, read fresh from the app context, and resultCode is not used.
        if (requestCode == FPPushInternal.REQUEST_CODE_NOTIFICATION_PERMISSION) {
            if (FPPushInternal.mNotificationPermissionListener != null) {
                FPPushInternal.mNotificationPermissionListener.onNotificationPermission(FPPushInternal.isNotificationEnabled(FunSdk.getAppContext()));
            }
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // The singleton remains after this, but it no longer receives lifecycle callbacks.
        FunSdk.unregisterLifecycleCallback(this);
    }

}
