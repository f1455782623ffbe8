package com.obterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For the tests: the stand-in server (started once a JVM, on the port the shipped config names) and the
 * example game started as a host starts it. FPX keeps its state for the process, as on a device.
 */
public final class GameRun {

    public static StubServer server;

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
            Thread.sleep(5);
        }
    }

    /** Settles until the condition holds, for at most the given time. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            settle(50);
        }
        return condition.getAsBoolean();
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
