// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer: the engine is not rebuilt.
// It holds only the member the plug-in reads; the game (or a test) sets it to its activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
