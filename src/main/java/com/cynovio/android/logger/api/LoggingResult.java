/*
 * Wraps one per-log JSON result from the collector, or builds an unsuccessful one from a
 * client-side code and message.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collector's result for one log: transactionID, isSuccessful, code and message.
 */
public final class LoggingResult {
    private final JSONObject json;

    LoggingResult(JSONObject json) {
        this.json = json;
    }

    LoggingResult(int code, String message) {
        json = new JSONObject();
        try {
            json.put("isSuccessful", false).put("code", code).put("message", message);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so LoggingException can build a
            // result without declaring it.
            throw new IllegalStateException(e);
        }
    }

    public boolean isSuccess() {
        return json.optBoolean("isSuccessful");
    }

    public int getCode() {
        return json.optInt("code");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getStringExtra(String key) {
        // Null for an absent or JSON-null key; otherwise the value's text, such as a transaction
        // ID.
        return json.isNull(key) ? null : json.optString(key);
    }
}
