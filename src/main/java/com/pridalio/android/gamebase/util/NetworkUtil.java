/*
 * Reads one value out of nested JSON objects by a dotted key path and returns it as text, or null.
 */
package com.pridalio.android.gamebase.util;

import org.json.JSONObject;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * The value at a dotted path such as "launching.app.idP.appleid.serviceId", or null when a
     * step of the path is missing.
     */
    public static String getAppInfoValue(JSONObject launchingInfo, String path) {
        if (launchingInfo == null || path == null) {
            return null;
        }
        // The dot is escaped because split takes a regex. "a.b.c" gives the keys a, b and c.
        String[] keys = path.split("\\.");
        JSONObject node = launchingInfo;
        // Every key but the last must name an object. For {"a":{"b":{"c":5}}} the walk goes to a,
        // then b.
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(keys[keys.length - 1]);
        // JSON null counts as absent. Any other value goes through toString, so 5 becomes "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
