// Stand-in for Unity's player (the game engine, not rebuilt here): each message sent to a game object
// is written to the log under the tag "Unity", where the example and the tests read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
