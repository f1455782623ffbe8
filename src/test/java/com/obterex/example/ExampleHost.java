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
import com.obterex.stub.server.StubServer;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

/**
 * The example host under Robolectric: starts the stand-in server, the example game Activity, then runs
 * the FPX.call lines of a calls file (through callString, printing what a function returns) ("wrapper function {json params}" a line; # starts a comment) and
 * prints every callback and every screen the SDK opens. Run: mvn test -Dtest=ExampleHost [-Dcalls=file]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private final Set<View> shown = new HashSet<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = Boolean.getBoolean("quiet") ? null : System.out;
        validatedNetwork();
        StubServer server = new StubServer();
        server.start(StubServer.DEFAULT_PORT);
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            settle(2000);
            String file = System.getProperty("calls", "src/test/java/com/obterex/example/calls.txt");
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 3);
                Map<String, Object> params = parts.length > 2 ? StringUtils.json2Map(parts[2]) : new HashMap<>();
                System.out.println("[call] " + line);
                if (parts[0].equals("fcm")) { // FCM starting the app's messaging service (see calls.txt)
                    GameRun.startService(parts[1].equals("token") ? FirebaseMessagingService.newTokenIntent(game.get(), (String) params.get("token"))
                            : FirebaseMessagingService.messageIntent(game.get(), (Map<String, String>) params.get("data"), (String) params.get("notification")));
                    settle(1500);
                    continue;
                }
                String returned = FPX.callString(parts[0], parts[1], params);
                if (!returned.isEmpty()) System.out.println("[returned] " + returned);
                settle(1500);
            }
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** The device is online: its active network is validated, as the SDK checks before uploading. */
    public static void validatedNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper for a while, printing the screens the SDK opens meanwhile. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            android.app.Activity top = com.milavia.sdk.base.FunSdk.getActivity();
            for (Intent answered : GameRun.answerScreensForResult()) {
                System.out.println("[screen] activity for result " + answered);
            }
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && shown.add(dialog.getWindow().getDecorView())) {
                System.out.println("[screen] dialog " + dialog.getClass().getName());
            }
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) System.out.println("[screen] activity " + started.getComponent());
            }
            if (top != null) {
                ViewGroup content = top.findViewById(android.R.id.content);
                for (int i = 0; content != null && i < content.getChildCount(); i++) {
                    if (shown.add(content.getChildAt(i))) {
                        System.out.println("[screen] view " + content.getChildAt(i).getClass().getName());
                    }
                }
            }
            String[] granted = GameRun.grantRequestedPermissions();
            if (granted != null) System.out.println("[screen] permission request " + Arrays.toString(granted) + ": granted");
            if (GameRun.fireDueAlarms() > 0) System.out.println("[alarm] fired");
            Thread.sleep(20);
        }
    }
}
