/*
 * Starts the SDK as a game does and checks the core: modules loaded from the module config,
 * FPX.call routing and its error codes, the typed callInt, callBool and callString results,
 * lifecycle forwarding to wrappers, the BACK key and deep links. Every test begins with
 * GameRun.start. addWrapper puts a recording wrapper into BaseWrapperManager's private cache by
 * reflection, so the order of lifecycle calls can be read back as a list of strings.
 */
package com.obterex.sdk.fpx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.example.ExampleGameActivity;
import com.obterex.example.GameRun;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK started as a game starts it. */
@RunWith(RobolectricTestRunner.class)
public class FpxCoreTest {

    @Test
    public void startLoadsTheConfiguredModulesAndInitRunsThem() throws Exception {
        GameRun.start();
        // the crash module named by fpx_module_config.json was loaded and its plugin initialised
        Map<String, Object> log = new HashMap<>();
        log.put("log_message", "from the test");
        // crashLog takes its text under log_message, and the text is expected to appear among the
        // Crashlytics logs.
        FPX.call("crash", "crashLog", log);
        assertTrue(FirebaseCrashlytics.getInstance().logs.toString().contains("from the test"));
        // tracking is always loaded; its init starts the device fingerprint, exchanged at the stand-in
        assertTrue(GameRun.await(() -> !FunDevice.getFpDeviceId().isEmpty(), 5000));
        assertTrue(GameRun.await(() -> !FPX.callString("tracking", "getTrackingInfo", null).isEmpty(), 3000));
        // no BI test app here: its echo stays off (TrackingTest installs one)
        assertFalse(BITestManager.getInstance().isLogEnable());
    }

    @Test
    public void callReportsUnknownModuleAndFunctionAndConvertsResults() throws Exception {
        GameRun.start();
        // Errors come back as callbacks and not as return values: -1001 for an unknown module, and
        // -1002 below for an unknown function in a known module.
        FPX.call("nosuch", "anything", null);
        assertEquals(-1001, new JSONObject(GameRun.lastCallback("nosuch", "anything")).getInt("code"));
        FPX.call("tracking", "nosuchfunction", new HashMap<>());
        assertEquals(-1002, new JSONObject(GameRun.lastCallback("tracking", "nosuchfunction")).getInt("code"));

        // The result is not asserted; the wait only gives the tracking info time to fill in before
        // it is read.
        GameRun.await(() -> !FPX.callString("tracking", "getTrackingInfo", null).isEmpty(), 3000);
        String info = FPX.callString("tracking", "getTrackingInfo", null);
        assertTrue(info, new JSONObject(info).getJSONObject("properties").has("fp_device_id"));
        // a JSON text is no number and no boolean
        assertEquals(0, FPX.callInt("tracking", "getTrackingInfo", null));
        assertFalse(FPX.callBool("tracking", "getTrackingInfo", null));
        // a function without a result
        assertEquals("", FPX.callString("tracking", "netProbeClear", null));
    }

    @Test
    public void activityEventsReachTheWrappersBackKeyAndDeepLink() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle and send it a new
        // intent.
        ActivityController<ExampleGameActivity> game = GameRun.start();
        List<String> seen = new ArrayList<>();
        // Added after start, so the recorder only sees the events that follow.
        addWrapper("recorder", seen);

        // The expected list has start between restart and resume, because the activity's restart
        // runs onStart after onRestart.
        game.pause().stop().restart().resume();
        // Called on FPX.lifecycle directly, with request code 5, which the recorder stores as
        // result5.
        FPX.lifecycle.onActivityResult(5, 0, null);
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "result5"), seen);

        // BACK is the SDK's while one of its views is showing
        FunViewGroup<?> view = new FunViewGroup<>(FunSdk.getActivity());
        view.setGroupAndViewId("test", "view");
        view.setCancelable(true);
        FunViewManager.showView(view);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the cancelable view shows, onKeyDown returns true; once it is closed, the same key
        // returns false and is left to the game.
        assertTrue(FPX.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        GameRun.settle(100);
        assertFalse(FunViewManager.containsGroup("test"));
        assertFalse(FPX.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // a deep link reaches the game as platform/openURL
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?from=test")));
        // Waits 1100 ms before the openURL callback is read.
        GameRun.settle(1100);
        assertEquals("game://open?from=test",
                new JSONObject(GameRun.lastCallback("platform", "openURL")).getJSONObject("data").getString("openURL"));
    }

    /** The net probe's calls through the tracking module. */
    @Test
    public void netProbeCallsReturnWithoutError() throws Exception {
        GameRun.start();
        FPX.call("tracking", "netProbeStart", GameRun.params("interval", 5));
        FPX.call("tracking", "netProbeAddIPAddrs", GameRun.params("data", "[\"127.0.0.1\"]"));
        FPX.call("tracking", "netProbeClear", null);
        GameRun.settle(200);
        // None of the three calls leaves a callback, which the null results from lastCallback
        // show.
        assertNull(GameRun.lastCallback("tracking", "netProbeStart"));
        assertNull(GameRun.lastCallback("tracking", "netProbeAddIPAddrs"));
        assertNull(GameRun.lastCallback("tracking", "netProbeClear"));
    }


    /** Puts a wrapper that records its lifecycle events beside the configured ones. */
    @SuppressWarnings("unchecked")
    private static void addWrapper(String name, List<String> seen) throws Exception {
        // Records each lifecycle event as a short string in the shared list, in the order the
        // events arrive.
        WrapperLifecycleTemplate template = new WrapperLifecycleTemplate() {
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onRestart() { seen.add("restart"); }
            public void onActivityResult(int r, int c, Intent d) { seen.add("result" + r); }
        };
        BaseCoreWrapper wrapper = new BaseCoreWrapper() {
            public String getWrapperName() { return name; }
            public String getWrapperVersion() { return "1"; }
            // The wrapper offers no functions: callFunction returns null for any name.
            public Object callFunction(String funcName, Map<String, Object> data) { return null; }
            public WrapperLifecycleTemplate getWrapperLifecycleTemplate() { return template; }
        };
        // mWrappersCache is private, so it is opened by reflection. Putting under an existing name
        // would replace that wrapper, so the test uses a new name.
        Field cache = BaseWrapperManager.class.getDeclaredField("mWrappersCache");
        cache.setAccessible(true);
        ((Map<String, BaseCoreWrapper>) cache.get(BaseWrapperManager.getInstance())).put(name, wrapper);
    }
}
