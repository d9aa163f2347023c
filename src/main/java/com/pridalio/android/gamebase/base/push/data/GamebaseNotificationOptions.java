/*
 * Holds three fixed flags for how a notification appears: shown while the app is in the
 * foreground, badge, and sound. They are set once in the constructor and only read afterwards.
 * There are no setters, so changed options need a new instance.
 */
package com.pridalio.android.gamebase.base.push.data;

/** How notifications show on the device, as the push registration sends it. */
public class GamebaseNotificationOptions {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final boolean soundEnabled;

    public GamebaseNotificationOptions(boolean foregroundEnabled, boolean badgeEnabled, boolean soundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
        this.badgeEnabled = badgeEnabled;
        this.soundEnabled = soundEnabled;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
