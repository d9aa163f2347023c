/*
 * Turns any throwable into a JSON object for reporting, reusing a GamebaseException's own form.
 */
package com.pridalio.android.gamebase.util;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThrowableUtil {
    private ThrowableUtil() {
    }

    /**
     * A GamebaseException's own JSON; any other throwable as its class and message.
     */
    public static JSONObject toJson(Throwable throwable) throws JSONException {
        if (throwable instanceof GamebaseException) {
            return ((GamebaseException) throwable).toJson();
        }
        JSONObject json = new JSONObject();
        // The class name stands in as domain, e.g. "java.io.IOException".
        json.put("domain", throwable.getClass().getName());
        // For a null message, org.json's put leaves the key out.
        json.put("message", throwable.getMessage());
        return json;
    }
}
