/*
 * A host Activity that forwards its lifecycle, result, permission and key events to FPX.lifecycle
 * and calls FPX.init in onCreate with an empty config. The listener appends each callback to
 * CALLBACKS as one line. GameRun.call, callbackAfter and lastCallback find lines there by the
 * "wrapper function " prefix. CALLBACKS is static, so lines from every instance and every test in
 * the JVM pile up together.
 */
package com.obterex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.base.OnFPXListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The example game: only the host's part, forwarding its events to FPX and initialising it once. */
public class ExampleGameActivity extends Activity {

    /** Every callback the SDK has sent: "wrapper function result". */
    public static final List<String> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * Readers cut the JSON result off by the length of wrapper plus function plus two spaces. For
     * example, wrapper W, function f and result {"code":0} are stored as "W f {"code":0}".
     */
    public static final OnFPXListener LISTENER = (wrapper, function, result) -> {
        String line = wrapper + " " + function + " " + result;
        CALLBACKS.add(line);
        System.out.println("[callback] " + line);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this)); // the game's own surface
        // FPX.lifecycle hears of the created activity before init runs.
        FPX.lifecycle.onCreated(this, savedInstanceState);
        FPX.init(new HashMap<>(), LISTENER);
    }

    @Override
    protected void onStart() { super.onStart(); FPX.lifecycle.onStart(); }

    @Override
    protected void onResume() { super.onResume(); FPX.lifecycle.onResume(); }

    /**
     * Pause, stop and destroy reach FPX before super runs, while create, start, resume and restart
     * reach it after super.
     */
    @Override
    protected void onPause() { FPX.lifecycle.onPause(); super.onPause(); }

    @Override
    protected void onStop() { FPX.lifecycle.onStop(); super.onStop(); }

    @Override
    protected void onRestart() { super.onRestart(); FPX.lifecycle.onRestart(); }

    @Override
    protected void onDestroy() { FPX.lifecycle.onDestroy(); super.onDestroy(); }

    @Override
    protected void onNewIntent(Intent intent) { super.onNewIntent(intent); FPX.lifecycle.onNewIntent(intent); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only FPX receives permission results here, because Activity's own handler is not called.
        // GameRun.answerPermissions delivers them through this method.
        FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // FPX sees each key first. The Activity's default handling runs only when FPX returns
        // false, so Person.back reaches FPX's pages first.
        return FPX.lifecycle.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
