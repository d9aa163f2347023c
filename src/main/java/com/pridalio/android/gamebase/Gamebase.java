/*
 * Static entry points: the SDK version, a debug flag, and forwarding of activity results to the
 * shared alert notice popup.
 */
package com.pridalio.android.gamebase;

import android.content.Intent;

/**
 * The SDK's entry points that this part of the SDK calls.
 */
public final class Gamebase {
    private static final String SDK_VERSION = "2.81.0";
    /**
     * Volatile, so a change made on one thread is seen by reads on other threads.
     */
    private static volatile boolean debugMode;

    private Gamebase() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /** Hands an activity result to the SDK's alert notice popup. */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        GamebaseCore.getInstance().getAlertNoticePopup().handleActivityResult(requestCode, resultCode, intent);
    }
}
