/*
 * Handles local notifications for the push SDK: it sets up the notification channel group and
 * channels, schedules local notifications as AlarmManager broadcasts to the receiver class, builds
 * and posts the visible notification, cancels scheduled alarms and opens the system notification
 * settings. Scheduling and cancelling share the static list of ids, and each PendingIntent uses
 * the notification id as its request code, so a cancel call finds an alarm by rebuilding an intent
 * with the same action, component and id. init should run first: it loads the saved ids and
 * creates the channels. On Android 13 and later, channels are only created after
 * onRequestPermissionsResult reports that the user granted the permission.
 */
package com.obterex.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.utils.FPPushHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

final class FPPushInternal {
    static final String KEY_NOTIFICATION_DATA = "notification_data";
    /**
     * Action of every alarm intent. The cancel methods build their intents with this same action
     * and receiver component, so PendingIntent matching, which ignores extras, returns the same
     * intent that sendLocalNotification scheduled.
     */
    static final String LOCAL_NOTIFICATION_ACTION = "com.obterex.local.push.action";
    /**
     * Request code passed to startActivityForResult when a settings screen is opened, so the host
     * activity can tell that result apart from others.
     */
    static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;
    /**
     * Class name of the broadcast receiver. It is set as an explicit component on alarm intents,
     * so the broadcast goes only to this app's receiver.
     */
    static final String FP_NOTIFICATION_RECEIVER = "com.obterex.sdk.push.FPPushReceiver";
    /**
     * Set by openNotificationSetting each time it is called, replacing any earlier listener.
     */
    static NotificationPermissionListener mNotificationPermissionListener;
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Ids of alarms scheduled through sendLocalNotification. It can hold duplicates when one id is
     * sent twice. The cancel methods read it, and reload it from FPPushHelper if it is null.
     */
    static ArrayList<Integer> list = new ArrayList<>();

    public static void init() {
        // The ids scheduled by an earlier process, so that cancelling them finds their alarms.
        list = FPPushHelper.getList(FunSdk.getAppContext());
        // On Android 13 and later, channels are created only once the permission is held.
        // Otherwise the permission is requested, and channel setup waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!FPPushHelper.checkSelfPermission()) {
                FPPushHelper.requestPermission();
            } else {
                initChannel(FPPushHelper.getSoundsList());
            }
        } else {
            // Before Android 13 no runtime permission is needed, so channels are created right
            // away. initChannel itself does nothing below Android O.
            initChannel(FPPushHelper.getSoundsList());
        }
    }

    /**
     * Opens the app's notification settings screen. If starting that activity throws, for example
     * because no activity handles the action, it falls back to the app details screen.
     */
    public static void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            //for Android 5-7
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback: the app details page, addressed by a package: URI, which Android settings
            // always provide.
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * Forwarded from the host activity. Channels are created only when the request code matches
     * and the first grant result is PERMISSION_GRANTED. A denial or an empty result leaves the
     * channels uncreated until a later grant.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode == PushConfig.POST_NOTIFICATIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initChannel(FPPushHelper.getSoundsList());
            }
        }

    }

    private static void initChannel(String[] sounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a group with an id that already exists updates it rather than duplicating
            // it, so calling this repeatedly is harmless.
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("FunPush", "游戏通知");
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                // A null or empty sounds array skips the per-sound channels, but the default
                // channel is still created below.
                if (sounds != null && sounds.length > 0) {
                    for (String soundFileName : sounds) {
                        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(soundFileName);
                        // Channels are only created when missing. Android keeps the user's
                        // settings for a channel that already exists, so a changed sound file
                        // under the same name does not update it.
                        if (notificationChannel == null) {
                            notificationChannel = new NotificationChannel(soundFileName,
                                    soundFileName,
                                    NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setGroup("FunPush");
                            notificationChannel.enableLights(true);
                            notificationChannel.enableVibration(true);
                            // The package name comes from FunSdk.getActivity(), not the app
                            // context, so this needs a current activity.
                            Uri soundUri = Uri.parse("android.resource://" + FunSdk.getActivity().getPackageName() + "/raw/" + soundFileName);
                            notificationChannel.setSound(soundUri, null);
                            notificationManager.createNotificationChannel(notificationChannel);
                            FunLog.d("initChannel " + soundUri.toString());
                        }
                    }
                }
                FunLog.d("initChannel success");
            }
            createBaseChannel();
        }
    }

    /**
     * Creates the fallback channel FunPush_default, which has no custom sound and so plays the
     * system default. It is created only when missing, and is used whenever a notification's sound
     * has no channel of its own.
     */
    private static void createBaseChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("FunPush_default");
                if (notificationChannel == null) {
                    NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("FunPush", "游戏通知");
                    notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                    notificationChannel = new NotificationChannel("FunPush_default",
                            "FunPush_default",
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setGroup("FunPush");
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    /**
     * Schedules a local notification. The fields travel as extras on a broadcast intent to the
     * receiver, and AlarmManager fires that intent at now plus delaySeconds, or right away when
     * the delay is zero or negative.
     */
    public static void sendLocalNotification(Context context, FPNotification notification) {
        // The default channel must exist before the receiver posts to it, even if init never
        // created channels, for example while permission was pending.
        createBaseChannel();
        Intent alarmIntent = new Intent(LOCAL_NOTIFICATION_ACTION);
        alarmIntent.putExtra("package", context.getApplicationInfo().packageName);
        alarmIntent.putExtra("id", notification.id);
        alarmIntent.putExtra("title", notification.title);
        alarmIntent.putExtra("sub_title", notification.subTitle);
        alarmIntent.putExtra("message", notification.message);
        // The user data is wrapped with the title, for example
        // {"fpush_title":"Hi","data":"{...}"}. If building the JSON fails, an empty data extra is
        // sent instead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fpush_title", notification.title);
            jsonObject.put("data", notification.data);
            alarmIntent.putExtra("data", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            alarmIntent.putExtra("data", "");
        }
        alarmIntent.putExtra("imageUrl", notification.imageUrl);
        alarmIntent.putExtra("repeat", notification.repeat);
        alarmIntent.putExtra("delaySeconds", notification.delaySeconds);
        alarmIntent.putExtra("intervalSeconds", notification.intervalSeconds);
        alarmIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));
        try {
            //strip the file extension from the sound name
            String[] arrSound = notification.soundName.split("\\.");
            // The name is split on dots. Exactly two parts means name plus extension, so
            // "coin.mp3" becomes "coin". "coin" has one part and "a.b.mp3" has three, so both are
            // kept whole.
            if (arrSound.length == 2) {
                alarmIntent.putExtra("soundName", notification.soundName.split("\\.")[0]);
            } else {
                alarmIntent.putExtra("soundName", notification.soundName);
            }
        } catch (Exception e) {
            // A null soundName throws here. It is caught, and the intent then carries no soundName
            // extra at all.
            e.printStackTrace();
        }
        Calendar time = Calendar.getInstance();
        // Calendar starts at the current time. For example, delaySeconds 30 fires 30 seconds from
        // now.
        if (notification.delaySeconds > 0) {
            time.add(Calendar.SECOND, notification.delaySeconds);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id is recorded before the null check on alarmManager, so it is listed even if no
        // alarm gets set.
        list.add(notification.id);
        PendingIntent pendingIntent = null;
        // Android 12 and later require a mutability flag. With FLAG_UPDATE_CURRENT, reusing an id
        // keeps the same PendingIntent but swaps its extras, and setting an alarm again with the
        // same PendingIntent replaces the earlier alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, notification.id, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notification.id, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (alarmManager == null) {
            return;
        }
        // A repeating alarm fires first at the computed time, then every intervalSeconds. The
        // multiplication is done in long so large intervals do not overflow int: 3600 gives
        // 3,600,000 ms.
        if (notification.repeat) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    time.getTimeInMillis(),
                    notification.intervalSeconds * 1000L,
                    pendingIntent);
        } else {
            // A one-shot alarm takes the most exact API available. On Android 6 and later it may
            // also fire while the device is idle in Doze.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(),
                        pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Android 5.x the alarm is set as an alarm clock, with the same PendingIntent
                // used as the show intent.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time.getTimeInMillis(), pendingIntent), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(),
                        pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        time.getTimeInMillis(),
                        pendingIntent);
            }
        }
    }

    /**
     * Removes this app's notifications that are already shown. Alarms scheduled with
     * sendLocalNotification are left in place; cancelAllNotifications handles those.
     */
    public static void clearAllNotifications(Activity activity) {
        FunLog.i("[FPNotification] cancelAllNotification");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Reports whether the user allows notifications for the whole app. Per-channel settings are
     * not checked.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        FunLog.i("[FPNotification] isNotificationEnabled:{0}", isEnabled);
        return isEnabled;
    }

    /**
     * Stores the listener, then opens the notification settings for a result. If starting the
     * activity throws, it opens the app details screen with the same request code.
     */
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener permissionListener) {
        mNotificationPermissionListener = permissionListener;
        try {
            Intent intent = new Intent();
            // The notification settings action and its package extra are set only on Android O and
            // later. On Android 5 to 7, only the older extras are added to the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Base builder. Its channel id is the package name, which matches the channel that
     * createChannelId creates. The small and large icons default to the app icon.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPriority(NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    static void createNotification(Context context,
                                   PendingIntent pendingIntent,
                                   String title,
                                   String subTitle,
                                   String message,
                                   String soundFileName,
                                   String imageUrl) {
        try {
            // A drawable named by PushConfig.FPUSH_ICON is looked up by name. getIdentifier
            // returns 0 when none exists, and the app icon is then used.
            int smallIconId = context.getResources().getIdentifier(PushConfig.FPUSH_ICON, "drawable", context.getPackageName());
            FunLog.i("createNotification smallIconId = " + smallIconId);
            if (smallIconId == 0) {
                smallIconId = context.getApplicationInfo().icon;
            }
            // This holds a resource id at first and is replaced by the resolved color value. Zero
            // means no such color resource, and then no accent color is set.
            int smallIconColor = context.getResources().getIdentifier(PushConfig.FPUSH_COLOR, "color", context.getPackageName());
            if (smallIconColor != 0) {
                smallIconColor = context.getResources().getColor(smallIconColor);
            }
            // The system default notification sound is used unless a sound file name is given, in
            // which case the raw resource of that name is used. Below Android O the sound is set
            // on the builder. From O on, the channel decides the sound.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelID = "FunPush_default";
            if (soundFileName != null && !soundFileName.equalsIgnoreCase("")) {
                defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundFileName);
            }
            FunLog.i("createNotification defaultSoundUri = " + soundFileName);
            FunLog.i("createNotification defaultSoundUri = " + defaultSoundUri);
            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context);
            notificationBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(smallIconId)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            if (smallIconColor != 0) {
                notificationBuilder.setColor(smallIconColor);
            }
            notificationBuilder.setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                    .setContentText(TextUtils.isEmpty(message) ? "" : message);
            if (!TextUtils.isEmpty(subTitle)) {
                notificationBuilder.setSubText(subTitle);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O, the builder's package-name channel is replaced. The sound's own
            // channel is used only if initChannel created it; otherwise FunPush_default is used.
            // Example: sound "coin" with no "coin" channel falls back to the default channel and
            // its default sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (soundFileName != null && !soundFileName.equalsIgnoreCase("")
                        && manager != null && manager.getNotificationChannel(soundFileName) != null) {
                    channelID = soundFileName;
                    notificationBuilder.setChannelId(channelID);
                    FunLog.i("createNotification setChannelId = " + channelID);
                } else {
                    channelID = "FunPush_default";
                    notificationBuilder.setChannelId(channelID);
                }
                notificationBuilder.setGroup("ObteRex");
            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
            FunLog.i("createNotification imageUrl = " + imageUrl);
            // Each notification gets an id from the current time in milliseconds, cut to int.
            // Notifications posted in different milliseconds stack instead of replacing each
            // other.
            if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
                int id = (int) System.currentTimeMillis();
                if (notificationManager != null) {
                    notificationManager.notify(id, notificationBuilder.build());
                }
                wakeUpAndUnlock(context);
            } else {
                // With an image, posting waits for ImgLoader to download it to a cache file named
                // push_<millis>. The callback then adds the big picture and posts the
                // notification.
                ImgLoader.download(imageUrl, new File(context.getCacheDir(), "push_" + System.currentTimeMillis()), (file, s) -> {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(file.getAbsolutePath())));
                    int id = (int) System.currentTimeMillis();
                    if (notificationManager != null) {
                        notificationManager.notify(id, notificationBuilder.build());
                    }
                    wakeUpAndUnlock(context);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acquiring a lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. It is released right after
     * acquiring, and the 60 second timeout only caps how long the lock could be held.
     */
    private static void wakeUpAndUnlock(Context context) {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Acquiring turns the screen on at once, so the release that follows does not undo the
            // wake-up; it only lets the screen time out as usual.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

            //点亮屏幕
            wl.acquire(60 * 1000L);
            //释放
            wl.release();
        }
    }

    /**
     * Creates a high-importance channel whose id is the package name and whose name is the app's
     * label resource. It throws NameNotFoundException if the package lookup fails, and creates
     * nothing in that case.
     */
    static void createChannelId(Context context, NotificationManager notificationManager, Uri defaultSoundUri) throws PackageManager.NameNotFoundException {
        String pckName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(pckName, 0);
        int labelRes = info.applicationInfo.labelRes;
        String name = context.getResources().getString(labelRes);
        NotificationChannel notificationChannel = new NotificationChannel(pckName, name, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("ObteRex Games");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);
        FunLog.i("createNotification soundUri = " + defaultSoundUri);
        // A custom sound is set only for a non-null, non-empty URI. Otherwise the channel keeps
        // the system default.
        if (defaultSoundUri != null && !TextUtils.isEmpty(defaultSoundUri.toString())) {
            notificationChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
        }
        // The pattern alternates off and on times in milliseconds: wait 100, vibrate 500, wait
        // 300.
        notificationChannel.setVibrationPattern(new long[]{100, 500, 300});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Cancels every scheduled alarm whose id is in the list. Notifications already shown stay up.
     * The list is cleared only when AlarmManager was available.
     */
    public static void cancelAllNotifications(Context context) {
        FunLog.i("[FPNotification] clearAllNotificationAlarm");
        // Only the action and component need to match the intent used for scheduling. Extras do
        // not count when PendingIntents are compared, so this bare intent finds the stored
        // PendingIntent.
        Intent alarmIntent = new Intent(FPPushInternal.LOCAL_NOTIFICATION_ACTION);
        alarmIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FPPushInternal.FP_NOTIFICATION_RECEIVER));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // A null list is reloaded from the saved ids. After the loop, list.clear() empties it
            // in memory only.
            if (list == null) {
                list = FPPushHelper.getList(context);
            }
            // The ids sent in this process and those init loaded from FPPushHelper.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                            list.get(i), alarmIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                            list.get(i), alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                alarmManager.cancel(pendingIntent);
            }
            list.clear();
        }
    }

    /**
     * Cancels one scheduled alarm, rebuilding its PendingIntent from the id and the matching
     * action and component. Notifications already shown are not removed.
     */
    public static void cancelNotification(Context context, int notificationId) {
        FunLog.i("[FPNotification] cancelNotification notificationId=" + notificationId);
        Intent alarmIntent = new Intent(FPPushInternal.LOCAL_NOTIFICATION_ACTION);
        alarmIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FPPushInternal.FP_NOTIFICATION_RECEIVER));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (list == null) {
                list = FPPushHelper.getList(context);
            }
            // Ids not in the list are logged and not cancelled.
            if (list.contains(notificationId)) {
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                            notificationId, alarmIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                            notificationId, alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                alarmManager.cancel(pendingIntent);
                // The Integer cast calls remove(Object), which removes the value rather than the
                // element at that index. For example, with list [7, 3] and id 3, remove(3) as an
                // int would go past the end of the list. Only one occurrence is removed.
                list.remove((Integer) notificationId);
            } else {
                FunLog.w("Not register notification: " + notificationId);
            }
        }
    }

    /**
     * Returns a fixed version string.
     */
    public static String sdkVersion() {
        return "1.6.0";
    }
}
