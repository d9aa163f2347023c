/*
 * Builds GamebaseExceptions whose message comes from a fixed code table filled once when the class
 * loads, optionally with extra text and a cause.
 */
package com.pridalio.android.gamebase.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates GamebaseExceptions whose message is the text of their code.
 */
public final class GamebaseError {
    /**
     * Written only by the static block and only read after that.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(1, "The adapter version does not match the SDK version.");
        MESSAGES.put(3, "An invalid parameter was given.");
        MESSAGES.put(5, "The permission was denied.");
        MESSAGES.put(110, "The game server's WebSocket failed.");
        MESSAGES.put(999, "An unknown error occurred.");
        MESSAGES.put(3001, "The login was cancelled by the user.");
        MESSAGES.put(4001, "The purchase module is not initialized.");
        MESSAGES.put(4002, "The user canceled the purchase.");
        MESSAGES.put(4003, "A purchase is already in progress.");
        MESSAGES.put(4999, "The purchase failed in the store or the IAP server.");
        MESSAGES.put(5101, "Registering the push token failed.");
        MESSAGES.put(8003, "The image notice type is not supported.");
    }

    private GamebaseError() {
    }

    private static String messageOf(int code) {
        String message = MESSAGES.get(code);
        // Unknown codes fall back to a generic text: code 42 gives "Error code 42."
        return message != null ? message : "Error code " + code + ".";
    }

    public static GamebaseException newError(String domain, int code) {
        // The domain, such as a class tag, is passed through unchanged.
        return new GamebaseException(domain, code, messageOf(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, messageOf(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        // The extra text follows after one space: code 3 with "x" gives "An invalid parameter was
        // given. x".
        return new GamebaseException(domain, code, messageOf(code) + " " + message);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        return new GamebaseException(domain, code, messageOf(code) + " " + message, cause);
    }
}
