package com.obterex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.fpx.core.FPX;

import com.obterex.stub.server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the tests: the stand-in server (started once a JVM, on the port the shipped config names) and the
 * example game started as a host starts it. FPX keeps its state for the process, as on a device.
 */
public final class GameRun {

    public static StubServer server;

    /** Whether settling also answers the screens started for a result (a sign-in page, say). */
    public static boolean answerScreens;

    public static synchronized ActivityController<ExampleGameActivity> start() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start(StubServer.DEFAULT_PORT);
        }
        ExampleHost.validatedNetwork();
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        settle(600);
        return game;
    }

    /** Advances the main looper's clock by the given time, letting worker threads run meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (answerScreens) answerScreensForResult();
            Thread.sleep(5);
        }
    }

    /** Answers the screens started for a result (a sign-in page, say) as the person finishing them does. */
    public static List<Intent> answerScreensForResult() {
        List<Intent> answered = new ArrayList<>();
        Activity top = FunSdk.getActivity();
        ShadowActivity.IntentForResult started;
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            if (started.requestCode < 0) continue;
            answered.add(started.intent);
            shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        }
        return answered;
    }

    /** Settles until the condition holds, for at most the given time of the wall clock. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        boolean met;
        for (long end = System.currentTimeMillis() + millis; !(met = condition.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            settle(50);
        }
        return met;
    }

    public static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** FPX.call at a person's pace (the SDK drops taps closer than 600 ms), then waits for that function's callback. */
    public static JSONObject call(String wrapper, String function, Map<String, Object> params) throws Exception {
        Thread.sleep(650);
        settle(100);
        int before = ExampleGameActivity.CALLBACKS.size();
        FPX.call(wrapper, function, params);
        String prefix = wrapper + " " + function + " ";
        assertTrue(function, await(() -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith(prefix)), 10000));
        return new JSONObject(lastCallback(wrapper, function));
    }

    /** Whether a view of that class is showing over the game. */
    public static boolean showing(Class<?> view) {
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) if (view.isInstance(content.getChildAt(i))) return true;
        return false;
    }

    /** Waits for the first callback of wrapper/function after the first `before` callbacks (a tap's result, say). */
    public static JSONObject callbackAfter(int before, String wrapper, String function) throws Exception {
        String prefix = wrapper + " " + function + " ";
        BooleanSupplier arrived = () -> ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().anyMatch(l -> l.startsWith(prefix));
        assertTrue(prefix + "after " + before, await(arrived, 15000));
        return new JSONObject(ExampleGameActivity.CALLBACKS.subList(before, ExampleGameActivity.CALLBACKS.size())
                .stream().filter(l -> l.startsWith(prefix)).findFirst().get().substring(prefix.length()));
    }

    /** The last callback the game received for wrapper/function, or null. */
    public static String lastCallback(String wrapper, String function) {
        String found = null;
        for (String line : ExampleGameActivity.CALLBACKS) {
            if (line.startsWith(wrapper + " " + function + " ")) {
                found = line.substring(wrapper.length() + function.length() + 2);
            }
        }
        return found;
    }
}
