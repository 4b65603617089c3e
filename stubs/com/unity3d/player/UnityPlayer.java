// Stand-in for the Unity engine (not rebuilt): writes each message sent to the engine to the log.
package com.unity3d.player;

import android.util.Log;

/**
 * Only logs; no message reaches the engine.
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
