/*
 * Parses the collector body into its header and, when the results array is present, one
 * LoggingResult per entry.
 */
package com.cynovio.android.logger.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector's answer: a header (isSuccessful, resultCode, resultMessage) and a result per log.
 */
public final class LoggingResponse {
    private final JSONObject header;
    private final List<LoggingResult> results;

    LoggingResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        header = json.getJSONObject("header");
        JSONArray array = json.optJSONArray("results");
        // A missing results array leaves results null, while an empty array gives an empty list,
        // so callers of getResults must handle null.
        results = array == null ? null : new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            results.add(new LoggingResult(array.getJSONObject(i)));
        }
    }

    public boolean isSuccess() {
        // Absent header fields read as false, 0 or an empty string.
        return header.optBoolean("isSuccessful");
    }

    public int getCode() {
        return header.optInt("resultCode");
    }

    public String getMessage() {
        return header.optString("resultMessage");
    }

    public List<LoggingResult> getResults() {
        return results;
    }
}
