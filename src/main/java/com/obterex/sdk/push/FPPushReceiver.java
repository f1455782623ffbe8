/*
 * Handles the local push broadcast: it logs receipt through BIManager, then either hands the
 * payload's inner "data" field to FPPushLifecycle when the app is in the foreground, or builds a
 * notification that relaunches the package named in the extras. On the notification path, the raw
 * "data" string rides on the launch intent as "notification_data".
 */
package com.obterex.sdk.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.push.bi.BIManager;

import org.json.JSONObject;

public class FPPushReceiver extends BroadcastReceiver {
    /**
     * Incremented for each notification so every PendingIntent gets its own request code; with
     * FLAG_UPDATE_CURRENT, a shared code would let a later notification overwrite the extras of an
     * earlier one.
     */
    private static int REQUEST_CODE;

    @Override
    public void onReceive(Context context, Intent intent) {
        FunLog.i("NotificationReceiver onReceive !");
        String action = intent.getAction();
        // Only the local push action is handled; any other broadcast ends here.
        if (!action.equals("com.obterex.local.push.action")) {
            FunLog.i("NotificationReceiver: NOT ALARM RECEIVER");
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        try {
            BIManager.getInstance().pushReceiver((String) bundle.get("title"));
            // Only the game in the foreground gets the data now, as no notification is shown;
            // otherwise the tap on the notification hands it over.
            if (FunSdk.isAppInForeground()) {
                // The "data" extra is itself JSON, and only its nested "data" field is passed on;
                // a parse failure is caught below and does not stop the notification path.
                JSONObject jsonMessage = new JSONObject(bundle.get("data").toString());
                FPPushLifecycle.getInstance().setData(jsonMessage.getString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked again because an exception above may have skipped the first check.
        if (FunSdk.isAppInForeground()) {
            FunLog.i("isAppInForeground: true, don't show notification");
            return;
        }

        String packageName = (String) bundle.get("package");
        PackageManager pm = context.getPackageManager();
        if (packageName == null || packageName.length() == 0) {
            FunLog.e("NotificationReceiver onReceive 'package' is empty, not show notification !");
            return;
        }

        Intent notificationIntent = pm.getLaunchIntentForPackage(packageName);

        String data = (String) bundle.get("data");
        if (notificationIntent != null && data != null) {
            notificationIntent.putExtra("notification_data", data);
        }

        PendingIntent pendingIntent;
        // From Android 12 on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int resId = context.getApplicationInfo().labelRes;
        String title = (String) bundle.get("title");
        if (TextUtils.isEmpty(title)) {
            // A labelRes of 0 means the label is a plain string rather than a resource, so the
            // package manager supplies it.
            if (resId == 0) {
                title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            } else if (resId > 0) {
                title = context.getString(resId);
            }
        }
        // imageUrl defaults to an empty string when absent, while the other extras may be null.
        FPPushInternal.createNotification(
                context,
                pendingIntent,
                title,
                (String) bundle.get("sub_title"),
                (String) bundle.get("message"),
                (String) bundle.get("soundName"),
                bundle.getString("imageUrl", "")
        );
    }

}
