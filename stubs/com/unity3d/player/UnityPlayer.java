/*
 * Stand-in for the Unity engine's UnityPlayer, which the game brings: it holds the game's activity
 * and takes the SDK's messages to the engine. Here a message is printed as one line and kept for
 * a test to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every line sent so far. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = "UnitySendMessage " + gameObject + " " + methodName + " " + message;
        messages.add(line);
        System.out.println(line);
    }
}
