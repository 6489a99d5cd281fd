/*
 * Stand-in for Unity's UnityPlayer (the engine's Java side), which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** What Unity would receive: logged as "object|method|message". */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "|" + methodName + "|" + message);
    }
}
