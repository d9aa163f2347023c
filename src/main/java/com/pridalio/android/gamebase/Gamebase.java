package com.pridalio.android.gamebase;

/**
 * The SDK's entry points that this part of the SDK calls.
 */
public final class Gamebase {
    private static final String SDK_VERSION = "2.81.0";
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
}
