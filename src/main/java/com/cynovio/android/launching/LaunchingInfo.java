/*
 * Parses launching JSON once; toJson returns that same object, so changes made through it are seen
 * by every later caller.
 */
package com.cynovio.android.launching;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launching info of an app key, as the launching server gave it.
 */
public class LaunchingInfo {
    private final JSONObject json;

    public LaunchingInfo(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
