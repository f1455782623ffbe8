// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (classes.jar of a Unity export),
// for the example and tests; not the engine. A plain Activity: it sets UnityPlayer.currentActivity and
// shows an empty view where the engine's player would draw. The other events FpxUnityPlayerActivity
// passes to super (onStart ... onKeyDown) are Activity's own.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        setContentView(new FrameLayout(this)); // the player's surface
    }
}
