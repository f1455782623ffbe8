/*
 * Checks that FunSdk forwards each activity event it is told of to every callback registered under
 * a name, in call order, while tracking the current activity and foreground state. It also checks
 * that a callback may unregister itself while an event is being delivered, and that a callback
 * receives nothing once unregistered.
 */
package com.milavia.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunSdkLifecycleTest {

    @Test
    public void eachActivityEventReachesTheRegisteredCallbacks() {
        List<String> seen = new ArrayList<>();
        // Each method appends a tag, so the final list shows both which events arrived and in what
        // order; request codes are included to prove the arguments pass through.
        FunSdk.registerLifecycleCallback("test", new FunLifecycle.ILifecycleCallback() {
            public void onCreated(Bundle b) { seen.add("created"); }
            public void onResumed() { seen.add("resumed"); }
            public void onPaused() { seen.add("paused"); }
            public void onDestroyed() { seen.add("destroyed"); }
            public void onRestarted() { seen.add("restarted"); }
            public void onStarted() { seen.add("started"); }
            public void onStopped() { seen.add("stopped"); }
            public void onActivityResult(int r, int c, Intent d) { seen.add("result" + r); }
            public void onRequestPermissionResult(int r, String[] p, int[] g) { seen.add("permission" + r); }
            public void onNewIntent(Intent i) { seen.add("intent"); }
            public void onConfigurationChanged(Configuration c) { seen.add("config"); }
        });
        // Built but not created, so nothing reaches FunSdk except the calls made by hand below.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FunSdk.onCreated(activity, null);
        assertSame(activity, FunSdk.getActivity());
        FunSdk.onStarted();
        FunSdk.onResumed();
        // Foreground is true after a resume and false again after a pause.
        assertTrue(FunSdk.isAppInForeground());
        FunSdk.onPaused();
        assertFalse(FunSdk.isAppInForeground());
        FunSdk.onStopped();
        FunSdk.onRestarted();
        FunSdk.onNewIntent(new Intent());
        FunSdk.onActivityResult(7, 0, null);
        FunSdk.onRequestPermissionResult(8, new String[0], new int[0]);
        FunSdk.onConfigurationChanged(new Configuration());
        // a callback that unregisters itself when told of the destroy, as the push module's does
        FunSdk.registerLifecycleCallback("pushLifecycle", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onDestroyed() {
                FunSdk.unregisterLifecycleCallback("pushLifecycle");
            }
        });
        FunSdk.onDestroyed();
        // Eleven events, one per callback method, each seen exactly once.
        assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "restarted", "intent",
                "result7", "permission8", "config", "destroyed"), seen);

        FunSdk.unregisterLifecycleCallback("test");
        FunSdk.onResumed();
        // Still eleven: with test unregistered, the resume reaches no recorder.
        assertEquals(11, seen.size());
    }
}
