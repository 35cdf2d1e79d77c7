package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine: each message the game would receive is logged instead. */
public final class UnityPlayer {
    private UnityPlayer() {
    }

    public static void UnitySendMessage(String object, String method, String data) {
        Log.i("UnityPlayer", "UnitySendMessage(" + object + ", " + method + ", " + data + ")");
    }
}
