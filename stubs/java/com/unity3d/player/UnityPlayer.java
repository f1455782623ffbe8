// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (classes.jar of a Unity export), for the
// example and tests; not the engine. Only the members the bridges use: currentActivity, which the
// stand-in UnityPlayerActivity sets, and UnitySendMessage, which keeps and prints each message, where the
// engine hands it to a method of a C# GameObject.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent so far, oldest first: {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        MESSAGES.add(new String[]{gameObject, methodName, message});
        System.out.println("[UnitySendMessage] " + gameObject + " " + methodName + " " + message);
    }
}
