/*
 * A single instance that exposes a fixed English text table for the SDK's own buttons, filled once
 * in its constructor.
 */
package com.pridalio.android.gamebase;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's system information: the language whose texts the SDK's own popups show.
 */
public final class GamebaseSystemInfo {
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    /**
     * Created with the singleton, so every caller shares one table.
     */
    private final GamebaseLanguage gamebaseLanguage = new GamebaseLanguage();

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return gamebaseLanguage;
    }

    /** The texts of the SDK's own buttons (English). */
    public static final class GamebaseLanguage {
        private final Map<String, String> values = new HashMap<>();

        GamebaseLanguage() {
            // Only these two keys exist; any other key reads as null, so callers need a fallback
            // text.
            values.put("common_close_button", "Close");
            values.put("common_show_detail_button", "Detail");
        }

        /** The text for the key, or null for an unknown key. */
        public String getLocalizedStringValue(String key) {
            return values.get(key);
        }
    }
}
