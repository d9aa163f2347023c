/*
 * Small string helpers: an emptiness test, first-letter capitalising and turning a stack trace
 * into text.
 */
package com.pridalio.android.gamebase.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The text with its first letter in upper case.
     */
    public static String capitalize(String text) {
        // Null and "" come back as they were.
        if (isNullOrEmpty(text)) {
            return text;
        }
        // Only the first char changes, e.g. "apple" becomes "Apple" and "iOS" becomes "IOS".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The text holds the full printed trace, causes included. The throwable must not be null.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
