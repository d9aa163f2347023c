/*
 * Builds log tags and message prefixes for the engine plugins. For example,
 * makeMessage(makePrefix("Auth"), "done") gives "[Auth] done".
 */
package com.pridalio.android.gamebase.plugin.common;

/**
 * Log tag and message prefixes of the engine plugins.
 */
public final class GamebasePluginUtil {
    public static final String tag = "GamebasePlugin";

    private GamebasePluginUtil() {
    }

    public static String makePrefix(String name) {
        return "[" + name + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        // Plain concatenation, so the prefix must already end with its space.
        return prefix + message;
    }
}
