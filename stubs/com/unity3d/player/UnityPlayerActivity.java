package com.unity3d.player;

import android.app.Activity;

/** Stand-in for the Unity engine's activity: a plain Activity, since the engine isn't here. */
public class UnityPlayerActivity extends Activity {
}
