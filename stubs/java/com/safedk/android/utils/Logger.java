// Stand-in for the SafeDK ad-monitoring SDK's Logger (not rebuilt): d(String) writes to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", String.valueOf(message));
    }
}
