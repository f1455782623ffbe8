/*
 * Runs the example game inside Robolectric against a local StubServer and drives it from a text
 * file. It prints a trace of calls, returns, callbacks, screens, toasts and alarms. Each
 * non-comment line is offered first to person, which handles taps, typing, back, slide and server
 * answers. If person declines it, the line is handled as fcm or sent to FPX.callString. Every step
 * ends with settle, which advances the main looper and reports new screens. With -Dunity the run
 * goes through unity instead, which calls static bridge methods by reflection. The shown and
 * toasts sets keep each view from printing more than once in a run.
 */
package com.obterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obterex.sdk.bi.util.StringUtils;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.stub.BiTestApp;
import com.obterex.stub.server.StubServer;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.obterex.sdk.fpx.bridge.FpxUnityPlayerActivity;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * The example host under Robolectric: starts the stand-in server, the example game Activity, then runs
 * the FPX.call lines of a calls file (through callString, printing what a function returns) ("wrapper function {json params}" a line; # starts a comment) and
 * prints every callback and every screen the SDK opens. Run: mvn test -Dtest=ExampleHost [-Dcalls=file]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a phone's density: at the default mdpi the bind pages' code box is smaller than a line of Robolectric's text layout
public class ExampleHost {

    /**
     * Holds the View objects already reported, a dialog's decor view or a child of the content
     * view. A view prints only when add returns true, that is, the first time.
     */
    private final Set<View> shown = new HashSet<>();

    /** The Unity mode, where the person's UnityDevice lines answer the permission requests. */
    private final boolean unity = Boolean.getBoolean("unity");

    @Test
    public void run() throws Exception {
        // Installed before any activity is built, so the authority resolves from the app's first
        // use of it.
        if (Boolean.getBoolean("biTestApp")) { // a QA device: the BI test app is installed
            GameRun.installProvider(BiTestApp.AUTHORITY, BiTestApp.class);
            System.out.println("[device] BI test app installed");
        }
        // The Unity mode sets up its own log, network and server, so none of the steps below run
        // for it.
        if (unity) { unity(); return; }
        // -Dquiet turns off Robolectric's log output. Otherwise, log calls print to stdout among
        // the trace lines.
        ShadowLog.stream = Boolean.getBoolean("quiet") ? null : System.out;
        // Set before the activity exists, so the SDK finds a validated network from its first
        // check.
        validatedNetwork();
        StubServer server = new StubServer();
        // Started before the activity is built. The finally stops it even when a line throws.
        server.start(StubServer.DEFAULT_PORT);
        try {
            // setup runs create, start, resume and visible, so ExampleGameActivity.onCreate calls
            // FPX.init here.
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            settle(500);
            // agreeToPrivacy taps only when the dialog is showing, so a start with consent already
            // given passes through.
            GameRun.agreeToPrivacy(); // the consent dialog of the first start, answered as a person agreeing
            settle(2000);
            // -Dcalls overrides the default file. A relative path is read from the working
            // directory.
            String file = System.getProperty("calls", "src/test/java/com/obterex/example/calls.txt");
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Person lines are handled there and never reach FPX. personLine returns false for
                // any line it doesn't recognise.
                if (personLine(line, server)) continue;
                // The limit of 3 keeps the JSON params whole even when they contain blanks. For
                // example, "W f {"a": 1}" gives ["W", "f", "{"a": 1}"]. Every call line needs at
                // least a wrapper word and a function word.
                String[] parts = line.split("\\s+", 3);
                // Without a third part the call gets an empty map, never null.
                Map<String, Object> params = parts.length > 2 ? StringUtils.json2Map(parts[2]) : new HashMap<>();
                System.out.println("[call] " + line);
                // "fcm token {"token": T}" builds the new-token intent. Any other second word
                // builds the message intent from the data and notification params.
                // GameRun.startService then runs the service the manifest declares for that
                // intent.
                if (parts[0].equals("fcm")) { // FCM starting the app's messaging service (see calls.txt)
                    GameRun.startService(parts[1].equals("token") ? FirebaseMessagingService.newTokenIntent(game.get(), (String) params.get("token"))
                            : FirebaseMessagingService.messageIntent(game.get(), (Map<String, String>) params.get("data"), (String) params.get("notification")));
                    settle(1500);
                    continue;
                }
                // Callbacks come later, through LISTENER, during the settle below.
                String returned = FPX.callString(parts[0], parts[1], params);
                // An empty string means there is nothing to print.
                if (!returned.isEmpty()) System.out.println("[returned] " + returned);
                // 1.5 s of wall clock, with the looper advanced alongside it, lets the call's
                // requests and callbacks finish before the next line.
                settle(1500);
            }
            // Tears the activity down in order, so FPX.lifecycle sees onPause, onStop and
            // onDestroy.
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** The bridges Unity's C# calls in the Unity mode, found by their simple names. */
    private static final Class<?>[] UNITY_BRIDGES = {com.obterex.sdk.fpx.bridge.FPXBridge.class,
            com.obterex.sdk.net_probe.bridge.NetProbeBridge.class, com.obterex.bridge.FPHelpCenterBridge.class,
            com.obterex.sdk.tool.unity.FPToolUnityBridge.class, com.lorlabex.tools.unity.UnityBridge.class,
            com.lorlabex.tools.unity.KGUnityHelper.class, com.lorlabex.tools.KGLog.class, byName("KGAssetBundleJavaUtils"),
            UnityKGHttp.class, UnityDevice.class};

    /** A class C# finds by its name alone, as KGAssetBundleJavaUtils of the default package, which Java code can't name. */
    private static Class<?> byName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // byName runs while the static UNITY_BRIDGES array is initialised, so this exception
            // appears as ExceptionInInitializerError when ExampleHost first loads.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Unity mode (-Dunity): Unity starts FpxUnityPlayerActivity in place of the example game, then C# calls
     * the bridges' static methods, a calls-file line each (default unity_calls.txt). The stand-in UnityPlayer
     * prints every UnitySendMessage.
     */
    private void unity() throws Exception {
        ShadowLog.stream = Boolean.getBoolean("quiet") ? null : System.out;
        validatedNetwork();
        StubServer server = new StubServer();
        server.start(StubServer.DEFAULT_PORT);
        try {
            // FpxUnityPlayerActivity is built in place of ExampleGameActivity. The rest of the
            // setup matches run.
            ActivityController<FpxUnityPlayerActivity> game = Robolectric.buildActivity(FpxUnityPlayerActivity.class).setup();
            // Installed after setup, so it is in place for the first bridge call but not while the
            // activity is being created.
            UnityDevice.install(); // the device's media store and file system; an exit of the app keeps the JVM
            settle(500);
            String file = System.getProperty("calls", "src/test/java/com/obterex/example/unity_calls.txt");
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("[unity] " + line);
                Object returned;
                try {
                    returned = unityCall(line);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Only a SecurityException cause is absorbed. That is the one
                    // GameRun.refuseExit throws when the app calls System.exit. Any other failure
                    // in a bridge method ends the run.
                    if (!(e.getCause() instanceof SecurityException)) throw e;
                    returned = e.getCause().getMessage(); // the app ended (GameRun.refuseExit)
                }
                // invoke returns null for void methods, so nothing prints for them.
                if (returned != null) System.out.println("[returned] " + returned);
                settle(1500);
                // The dialog appears only after a line calls FPXBridge.init, so it is answered
                // after every line. On the other lines it finds no dialog and does nothing.
                GameRun.agreeToPrivacy(); // the consent dialog that FPXBridge.init shows at the first start
            }
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * Runs a "Bridge.method arg..." line as C# calls that static method: the arguments split at blanks, the last
     * one taking the rest of the line; int and boolean ones are read from their text, byte[] ones are its bytes.
     */
    private static Object unityCall(String line) throws Exception {
        // head[0] is "Bridge.method", and head[1] is everything after the first run of blanks.
        String[] head = line.split("\\s+", 2);
        // The last dot separates the simple class name from the method name. For example,
        // "FPXBridge.init {}" gives a dot at 9, the class "FPXBridge" and the method "init".
        int dot = head[0].lastIndexOf('.');
        for (Class<?> bridge : UNITY_BRIDGES) {
            // Matched by simple name only, so the first class in UNITY_BRIDGES with that name is
            // used.
            if (!bridge.getSimpleName().equals(head[0].substring(0, dot))) continue;
            for (Method m : bridge.getMethods()) {
                // Overloads are told apart only by whether the line has arguments. A bare
                // "exitApp" picks the method with no parameters, while "exitApp 500" picks one
                // that takes parameters. Among several overloads with parameters, the first in
                // getMethods' order is used, and that order is unspecified.
                if (!m.getName().equals(head[0].substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())
                        || (head.length > 1) != (m.getParameterCount() > 0)) continue; // exitApp and exitApp(delay)
                Class<?>[] types = m.getParameterTypes();
                // With the parameter count as the limit, everything after the last split, blanks
                // included, stays in the last argument. For three parameters, "a b c d" gives
                // ["a", "b", "c d"]. If the line has fewer words than parameters, texts[i] below
                // throws ArrayIndexOutOfBoundsException.
                String[] texts = types.length == 0 ? new String[0] : head[1].split("\\s+", types.length);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // An int parameter is parsed from its text, and a boolean is true only for the
                    // text "true", in any case. A byte[] gets the UTF-8 bytes, and any other
                    // parameter gets the String as is.
                    args[i] = types[i] == int.class ? Integer.valueOf(texts[i]) : types[i] == boolean.class ? Boolean.valueOf(texts[i])
                            : types[i] == byte[].class ? texts[i].getBytes(StandardCharsets.UTF_8) : texts[i];
                }
                // The target is null because the method is static. An exception inside the method
                // arrives wrapped in InvocationTargetException, which unity unwraps.
                return m.invoke(null, args);
            }
        }
        // Reached when no bridge has that simple name, or no static method in it matches both the
        // name and whether arguments are present.
        throw new IllegalArgumentException("no such bridge method: " + head[0]);
    }

    /** The device is online: its active network is validated, as the SDK checks before uploading. */
    public static void validatedNetwork() {
        // Public because GameRun.start uses it too.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Replaces the capabilities Robolectric reports for the active network.
        // NET_CAPABILITY_VALIDATED is the only one added.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper for a while, printing the screens the SDK opens meanwhile. */
    private void settle(long millis) throws InterruptedException {
        // Bounded by the wall clock rather than the looper. Each pass advances the looper 20 ms
        // and sleeps 20 ms plus the time the checks take. A 1500 ms settle therefore gives worker
        // threads real time and the looper at most about 1.5 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Read before the checks below. The view scan uses this activity even if another
            // screen starts during the pass.
            android.app.Activity top = com.milavia.sdk.base.FunSdk.getActivity();
            // Screens started for a result get RESULT_OK at once. Their intents are kept so that,
            // among the component-less starts drained below, these are not printed a second time.
            java.util.List<Intent> forResult = GameRun.answerScreensForResult();
            for (Intent answered : forResult) {
                System.out.println("[screen] activity for result " + answered);
            }
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips a latest dialog that was already dismissed. The decor view is the
            // key, so each dialog prints once however many passes see it.
            if (dialog != null && dialog.isShowing() && shown.add(dialog.getWindow().getDecorView())) {
                System.out.println("[screen] dialog " + dialog.getClass().getName());
            }
            Intent started;
            // Drains every activity started since the last pass, so none is missed when several
            // start between passes.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) System.out.println("[screen] activity " + started.getComponent());
                else if (!forResult.contains(started)) System.out.println("[screen] activity " + started); // an app picked by the system (the store page)
            }
            // Only direct children of the content view count as screens. Each new child View
            // object prints once.
            if (top != null) {
                ViewGroup content = top.findViewById(android.R.id.content);
                for (int i = 0; content != null && i < content.getChildCount(); i++) {
                    if (shown.add(content.getChildAt(i))) {
                        System.out.println("[screen] view " + content.getChildAt(i).getClass().getName());
                    }
                }
            }
            // In the Unity mode, UnityDevice lines answer permission requests, so nothing is
            // granted here.
            String[] granted = unity ? null : GameRun.grantRequestedPermissions();
            if (granted != null) System.out.println("[screen] permission request " + Arrays.toString(granted) + ": granted");
            // Due times are compared with the wall clock, so an alarm set a minute ahead fires
            // only after a minute of real run time.
            if (GameRun.fireDueAlarms() > 0) System.out.println("[alarm] fired");
            printToasts();
            // Gives worker threads real time between looper steps.
            Thread.sleep(20);
        }
    }

    /**
     * The content scan in settle also adds each toast view to shown. A toast therefore prints one
     * [screen] view line and one [toast] line.
     */
    private final Set<View> toasts = new HashSet<>();

    /**
     * A person's part, a line each: "tap TEXT" (a view showing that text, or an icon by its image name), "type HINT = VALUE"
     * (into the field with that hint; {code} is the last code the stand-in server sent), "back", "slide" (solves the captcha); and
     * "server answerNext {path, code, msg}" (the stand-in server answers the next request to path with that code).
     * Prints what the screen shows after each.
     */
    private boolean personLine(String line, StubServer server) throws Exception {
        try {
            return person(line, server);
        } catch (AssertionError e) {
            // A failed lookup in Person throws AssertionError: nothing reads that text, no field
            // has that hint, or no captcha is shown. The message is printed and the line still
            // counts as handled, so the run goes on.
            System.out.println("[person] " + e.getMessage());
            return true;
        }
    }

    private boolean person(String line, StubServer server) throws Exception {
        // words[1] keeps the rest of the line whole, blanks included.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        // Server lines return before settle, so no [shows] line prints for them.
        if (words[0].equals("server") && rest.startsWith("answerNext")) {
            Map<String, Object> p = StringUtils.json2Map(rest.substring("answerNext".length()).trim());
            // code must be a JSON number, and a missing msg becomes "". For example, {"path":
            // "/p", "code": 500} calls answerNext("/p", 500, "").
            server.answerNext(String.valueOf(p.get("path")), ((Number) p.get("code")).intValue(), String.valueOf(p.getOrDefault("msg", "")));
            System.out.println("[server] " + rest);
            return true;
        } else if (words[0].equals("tap")) {
            System.out.println("[person] " + line);
            Person.tap(rest);
        } else if (words[0].equals("type") && rest.contains(" = ")) {
            System.out.println("[person] " + line);
            // Split at the first " = ". For "type Code = {code}", the hint is "Code" and the value
            // "{code}". {code} is then replaced by server.lastCode() as text.
            String value = rest.substring(rest.indexOf(" = ") + 3);
            Person.type(rest.substring(0, rest.indexOf(" = ")), value.replace("{code}", String.valueOf(server.lastCode())));
        } else if (line.equals("back") || line.equals("slide")) {
            System.out.println("[person] " + line);
            if (line.equals("back")) Person.back(); else Person.slide();
        } else {
            // Not a person line, so run treats it as an fcm line or an FPX call.
            return false;
        }
        // The screen settles before shows reads it, so the trace shows the result of the action.
        settle(1500);
        System.out.println("[shows] " + Person.shows());
        return true;
    }

    /** Prints each toast the SDK shows, once. */
    private void printToasts() {
        // Null when FunSdk has no activity, which makes the loop do nothing.
        ViewGroup content = com.milavia.sdk.base.FunSdk.getActivity() == null ? null
                : com.milavia.sdk.base.FunSdk.getActivity().findViewById(android.R.id.content);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Person.toast reads the topmost FunToastView at print time. With one toast showing,
            // that is this child.
            if (child instanceof com.milavia.sdk.base.widget.toast.FunToastView && toasts.add(child)) {
                System.out.println("[toast] " + Person.toast());
            }
        }
    }
}
