/*
 * Routes each activity result first to the activity result registry. Only when no registered
 * callback takes it is the result passed to Gamebase. An exception from Gamebase is logged as a
 * warning and does not propagate.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.unity3d.player.UnityPlayerGameActivity;

public class GamebaseMainGameActivity extends UnityPlayerGameActivity {
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseMainGameActivity");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean isDispatchResult = getActivityResultRegistry().dispatchResult(requestCode, resultCode, intent);
        // Results consumed by a registry callback stop here, so one request code is never handled
        // by both paths.
        if (!isDispatchResult) {
            onStateNotSaved();
            try {
                Gamebase.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        }
    }
}
