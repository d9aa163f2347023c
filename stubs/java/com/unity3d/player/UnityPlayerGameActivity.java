// Stand-in for the Unity engine's host activity (Unity player, not rebuilt): a plain Activity
// offering getActivityResultRegistry(); nothing of Unity.
package com.unity3d.player;

import android.app.Activity;

import androidx.activity.result.ActivityResultRegistry;

public class UnityPlayerGameActivity extends Activity {
    private final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();

    public final ActivityResultRegistry getActivityResultRegistry() {
        return activityResultRegistry;
    }
}
