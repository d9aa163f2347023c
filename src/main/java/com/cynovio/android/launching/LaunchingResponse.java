/*
 * Parses the server body, which must hold a header object, and reads the header fields with
 * defaults.
 */
package com.cynovio.android.launching;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launching server's answer: a header (isSuccessful, resultCode, resultMessage) and the
 * launching object.
 */
class LaunchingResponse {
    private final JSONObject json;
    private final JSONObject header;

    LaunchingResponse(String body) throws JSONException {
        json = new JSONObject(body);
        // A body without a header object throws JSONException here, so every instance has a
        // header.
        header = json.getJSONObject("header");
    }

    boolean isSuccessful() {
        // Absent fields read as false here, and as 0 and an empty string in the two getters below.
        return header.optBoolean("isSuccessful");
    }

    int getResultCode() {
        return header.optInt("resultCode");
    }

    String getResultMessage() {
        return header.optString("resultMessage");
    }

    LaunchingInfo getLaunchingInfo() throws JSONException {
        // The launching object is serialized and parsed again, so each call gives a new
        // LaunchingInfo; a missing launching object throws.
        return new LaunchingInfo(json.getJSONObject("launching").toString());
    }
}
