/*
 * Guards for methods that must run on the main thread or must not, comparing the caller's Looper
 * with the main one.
 */
package com.cynovio.android.util;

import android.os.Looper;

/**
 * Thread checks: each throws IllegalStateException when called on the wrong thread.
 */
public final class Validate {
    private Validate() {
    }

    private static boolean isUiThread() {
        // A thread without a Looper gets null, which never equals the main Looper, so it counts as
        // off the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runningOnUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("This method should be called from the UI thread.");
        }
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should not be called from the UI thread.");
    }

    public static void runningNotOnUiThread(String message) {
        if (isUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
