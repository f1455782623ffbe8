/*
 * Starts the stub server once per JVM and the example game, then acts as a person and the system
 * would. It taps views, answers screens started for a result and permission requests, fires due
 * alarms, starts declared services and refuses System.exit. settle drives everything by advancing
 * the main looper in 20 ms steps while sleeping, so background threads make progress. await, call
 * and callbackAfter build on settle to wait for lines in ExampleGameActivity.CALLBACKS. Static
 * state outlives each test: the server, answerScreens, agreeToPrivacy, the last answered
 * permission request and EXITS.
 */
package com.obterex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.view.PrivacyTipsView;

import com.obterex.stub.server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * For the tests: the stand-in server (started once a JVM, on the port the shipped config names) and the
 * example game started as a host starts it. FPX keeps its state for the process, as on a device.
 */
public final class GameRun {

    /**
     * Null until the first start, then set once and never stopped here. Later starts and tests
     * reuse the server on DEFAULT_PORT.
     */
    public static StubServer server;

    /** Whether settling also answers the screens started for a result (a sign-in page, say). */
    public static boolean answerScreens;

    /**
     * The class lock guards the lazy creation of the server against two starts at once.
     */
    public static synchronized ActivityController<ExampleGameActivity> start() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start(StubServer.DEFAULT_PORT);
        }
        ExampleHost.validatedNetwork();
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // This reads the static field, not the method of the same name. A test sets the field to
        // false beforehand to leave the consent dialog showing.
        if (agreeToPrivacy) agreeToPrivacy();
        // 30 passes give 600 ms of looper time to whatever the tap started.
        settle(600);
        return game;
    }

    /** Whether start answers the privacy consent dialog (shown at the first start) as a person agreeing does. */
    public static boolean agreeToPrivacy = true;

    /** Taps "agree and continue" on the privacy consent dialog, if it is showing. */
    public static boolean agreeToPrivacy() {
        // The label comes from the SDK's string resource by name, so the match follows the text
        // the button actually shows.
        return tap(PrivacyTipsView.class, FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));
    }

    /** Taps the button showing this text on the view of that class over the game, if one is showing. */
    public static boolean tap(Class<?> view, String text) {
        // Requires FunSdk.getActivity() to be non-null.
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only direct children of content that are instances of the given class are searched,
            // each one depth first.
            View button = view.isInstance(content.getChildAt(i)) ? find(content.getChildAt(i), text) : null;
            // performClick is false when no click listener ran, and the search then moves on to
            // the next child.
            if (button != null && button.performClick()) {
                System.out.println("[tap] " + text);
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // Compares characters exactly, spans ignored. There is no contains fallback, unlike
        // Person.tap.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Advances the main looper's clock by the given time, letting worker threads run meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        // Each pass advances the looper 20 ms and sleeps 5 ms, so the looper runs four times
        // faster than the wall clock. A millis value that isn't a multiple of 20 rounds up: 50
        // gives three passes and 60 ms.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Off by default, so screens started for a result wait unanswered unless a test turns
            // it on.
            if (answerScreens) answerScreensForResult();
            Thread.sleep(5);
        }
    }

    /** Answers the screens started for a result (a sign-in page, say) as the person finishing them does. */
    public static List<Intent> answerScreensForResult() {
        List<Intent> answered = new ArrayList<>();
        Activity top = FunSdk.getActivity();
        ShadowActivity.IntentForResult started;
        // Drains every pending start of the current activity. Each entry leaves the queue whether
        // it is answered or skipped.
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            // A negative request code marks a plain startActivity, which expects no result.
            if (started.requestCode < 0) continue;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) continue; // the system's, see grantRequestedPermissions
            answered.add(started.intent);
            // Hands back RESULT_OK with an empty Intent, as a screen that finishes successfully
            // without extras does.
            shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        }
        return answered;
    }

    /** Settles until the condition holds, for at most the given time of the wall clock. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        boolean met;
        // The condition is checked before each settle and once more at the deadline. A condition
        // already true returns at once without settling, and met keeps the final check.
        for (long end = System.currentTimeMillis() + millis; !(met = condition.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            settle(50);
        }
        return met;
    }

    public static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read in order, so params("a", 1, "b", true) gives {a=1, b=true}. Keys must be
        // Strings, and an odd count fails on the last key.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** FPX.call at a person's pace (the SDK drops taps closer than 600 ms), then waits for that function's callback. */
    public static JSONObject call(String wrapper, String function, Map<String, Object> params) throws Exception {
        // 650 ms of wall clock clears the SDK's 600 ms window. Then 100 ms of looper time settles
        // whatever the previous call left.
        Thread.sleep(650);
        settle(100);
        // Only callbacks after this index count, so an older callback for the same function can't
        // satisfy the wait.
        int before = ExampleGameActivity.CALLBACKS.size();
        FPX.call(wrapper, function, params);
        String prefix = wrapper + " " + function + " ";
        // Fails with the function name as the message if no callback arrives within 10 s of wall
        // clock.
        assertTrue(function, await(() -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith(prefix)), 10000));
        // lastCallback returns the newest line with this prefix, which came after the recorded
        // index.
        return new JSONObject(lastCallback(wrapper, function));
    }

    /** Whether a view of that class is showing over the game. */
    public static boolean showing(Class<?> view) {
        // Requires an activity, as tap does.
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) if (view.isInstance(content.getChildAt(i))) return true;
        return false;
    }

    /** Starts the app's service that the manifest declares for this intent, as Android does for one sent from outside (FCM's). */
    public static void startService(Intent intent) throws Exception {
        // Resolved through the manifest's declarations as Robolectric's package manager knows
        // them. A null result fails the assertion, with the intent's text as the message.
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertTrue(String.valueOf(intent), declared != null);
        // Runs synchronously: create, one onStartCommand with flags 0 and start id 1, then
        // destroy.
        Robolectric.buildService(Class.forName(declared.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1).destroy();
    }

    /** Fires the alarms whose wall-clock time has come, as the device's alarm clock does; returns how many. */
    public static int fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        int fired = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is due once its trigger time is at or before the wall clock's now. For
            // example, now + 60000 waits a real minute.
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                fired++;
            }
        }
        return fired;
    }

    /**
     * The request answered last, compared by identity so the same request isn't answered again on
     * later settle passes. It is static, so it carries over across activities and tests.
     */
    private static ShadowActivity.PermissionsRequest answeredRequest;

    /** Grants the permissions the top activity last asked for, as the person answering the system's request does; returns them (null if none is open). */
    public static String[] grantRequestedPermissions() {
        return answerPermissions(FunSdk.getActivity(), true);
    }

    /**
     * A person answers the permission request the activity last made, all allowed or all denied; the answer reaches it as the
     * system hands it over (which also ends the request, so the next one may show). Returns the permissions, null if none is open.
     */
    public static String[] answerPermissions(Activity top, boolean allowed) {
        ShadowActivity.PermissionsRequest asked = top == null ? null : shadowOf(top).getLastRequestedPermission();
        // A new request is a different object from the one last returned. The same object means it
        // was already answered.
        if (asked == null || asked == answeredRequest) return null;
        answeredRequest = asked;
        // Only an allow changes the application's grants. A denial leaves them as they are and
        // reports DENIED.
        if (allowed) shadowOf(top.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        // One result per permission, all the same: two permissions allowed give [GRANTED,
        // GRANTED].
        Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Calls Activity's hidden dispatchRequestPermissionsResult with the intent the system
        // returns. This reaches onRequestPermissionsResult, which ExampleGameActivity forwards to
        // FPX.lifecycle.
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
        return asked.requestedPermissions;
    }

    /** Makes a content provider known to the package manager, as an installed app's is, so that the app may watch and use it. */
    public static void installProvider(String authority, Class<? extends ContentProvider> provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.name = provider.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Only the ProviderInfo is registered, under the app's own package. After this,
        // resolveContentProvider(authority, 0) finds it, which is what DeviceContentResolver
        // checks before accepting an observer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
    }

    /** Waits for the first callback of wrapper/function after the first `before` callbacks (a tap's result, say). */
    public static JSONObject callbackAfter(int before, String wrapper, String function) throws Exception {
        String prefix = wrapper + " " + function + " ";
        // Only callbacks after index before count. The wait lasts up to 15 s of wall clock.
        BooleanSupplier arrived = () -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith(prefix));
        assertTrue(prefix + "after " + before, await(arrived, 15000));
        // Takes the first matching line after before, not the last, with the prefix cut off so
        // only the JSON result is parsed.
        return new JSONObject(ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().filter(l -> l.startsWith(prefix)).findFirst().get().substring(prefix.length()));
    }

    /** The exit statuses the app asked for on a thread that called refuseExit; refused, so the JVM stays. */
    public static final List<Integer> EXITS = new CopyOnWriteArrayList<>();

    /** From now on System.exit on this thread is the app ending: its status goes to EXITS and the JVM stays. */
    public static void refuseExit() {
        // The thread is captured here, so System.exit from any other thread passes checkExit and
        // exits as usual.
        Thread app = Thread.currentThread();
        // Installed for the whole JVM. The empty overrides below allow every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread() == app) {
                    EXITS.add(status);
                    // The exception unwinds the app's System.exit call. ExampleHost.unity finds it
                    // as an InvocationTargetException cause and prints its message.
                    throw new SecurityException("[exit] " + status + ": the app ends, the JVM stays");
                }
            }
        });
    }

    /** The last callback the game received for wrapper/function, or null. */
    public static String lastCallback(String wrapper, String function) {
        String found = null;
        for (String line : ExampleGameActivity.CALLBACKS) {
            if (line.startsWith(wrapper + " " + function + " ")) {
                // Cuts off "wrapper function " with its two spaces. The loop runs to the end, so
                // the last match wins: "W f {"a":1}" gives {"a":1}.
                found = line.substring(wrapper.length() + function.length() + 2);
            }
        }
        return found;
    }
}
