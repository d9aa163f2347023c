/*
 * A single shared holder of the last cached Activity and the alert notice popup, created once when
 * the class loads.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.alertnotice.AlertNoticePopup;

import java.lang.ref.WeakReference;

/**
 * The SDK's shared state.
 */
public final class GamebaseCore {
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    /**
     * Weak, so holding the Activity here does not keep it from being garbage collected; after that
     * the getter returns null.
     */
    private WeakReference<Activity> lastCachedActivity = new WeakReference<>(null);
    private final AlertNoticePopup alertNoticePopup = new AlertNoticePopup();

    private GamebaseCore() {
    }

    public static GamebaseCore getInstance() {
        return INSTANCE;
    }

    /** The last Activity handed to a Gamebase call that takes one, or null. */
    public Activity getLastCachedActivity() {
        return lastCachedActivity.get();
    }

    public void setLastCachedActivity(Activity activity) {
        // Each call replaces the reference, and passing null clears it.
        lastCachedActivity = new WeakReference<>(activity);
    }

    /** The popup that shows launching alert notices; activity results return to it. */
    public AlertNoticePopup getAlertNoticePopup() {
        return alertNoticePopup;
    }
}
