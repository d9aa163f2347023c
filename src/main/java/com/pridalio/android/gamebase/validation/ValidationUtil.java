/*
 * A plain non-null test that callers can pass around.
 */
package com.pridalio.android.gamebase.validation;

public final class ValidationUtil {
    private ValidationUtil() {
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }
}
