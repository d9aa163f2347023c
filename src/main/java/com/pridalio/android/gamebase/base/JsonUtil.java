/*
 * Copies a JSON object's top-level entries into a HashMap keyed by name. It has one static helper
 * on a class that cannot be instantiated.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * A JSON object's top-level keys as a map; nested objects and arrays stay JSON, so the map
     * can be put back into a JSONObject as it was.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key comes from keys(), so get always finds it. A JSON null arrives as
            // JSONObject.NULL, not as Java null.
            map.put(key, json.get(key));
        }
        return map;
    }
}
